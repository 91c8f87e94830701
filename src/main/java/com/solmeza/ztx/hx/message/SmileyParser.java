/*
 * Turns smiley codes inside text into inline images. A static map from quoted patterns to drawable
 * ids is filled on the first conversion, and each match of each pattern in the text is then
 * covered with an image span.
 */
package com.solmeza.ztx.hx.message;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {

	private static final Spannable.Factory factory = Spannable.Factory.getInstance();

	private static final Map<Pattern, Integer> smileys = new HashMap<Pattern, Integer>();

	public static Map<Pattern, Integer> getSmileys(Context context) {
		int sum = 53;
		String drawableid = "ztx";
		// Registers codes ztx1 through ztx53, each mapped to the drawable of the same name in the
		// app package.
		for (int i = 1; i < (sum + 1); i++) {
			addSmiley(smileys, drawableid + i, context.getResources().getIdentifier(drawableid + i, "drawable",context.getPackageName()));
		}
		return smileys;
	}

    private static void addSmiley(Map<Pattern, Integer> smileyMap, String text, int head) {
        // Quoting makes the code match literally, so regex characters in it lose their meaning.
        smileyMap.put(Pattern.compile(Pattern.quote(text)), head);
    }
    
	private static boolean applySmileys(Context context, Spannable spannable) {
		boolean hasChanges = false;
		for (Map.Entry<Pattern, Integer> entry : smileys.entrySet()) {
			Matcher matcher = entry.getKey().matcher(spannable);
			while (matcher.find()) {
				boolean set = true;
				
				ImageSpan[] spans = spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
				for (int i = 0, length = spans.length; i < length; i++) {
					ImageSpan span = spans[i];
					// A span lying wholly inside the match is replaced, while one reaching outside
					// it blocks this match. So ztx10 wins over ztx1 in either map order: a ztx1
					// image inside ztx10 is removed, and ztx1 cannot cover part of an existing
					// ztx10 image.
					if (spannable.getSpanStart(span) >= matcher.start()&& spannable.getSpanEnd(span) <= matcher.end()) {
						spannable.removeSpan(span);
					} else {
						set = false;
						break;
					}
				}
				
				if (set) {
					hasChanges = true;
					spannable.setSpan(new ImageSpan(context, entry.getValue()), matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return hasChanges;
	}

	public static Spannable toSmileySpannable(Context context, CharSequence text) {
		Spannable spannable = factory.newSpannable(text);
		if (smileys.isEmpty())
			getSmileys(context);
		applySmileys(context, spannable);
		return spannable;
	}
}
