package com.solmeza.ztx.neighbor;

import com.solmeza.ztx.service.ServiceActivity;

/**
 * Host activity with no code of its own; SocialFragment starts it with AddFriendFragment as the
 * jump class.
 */
public class SocialActivity extends ServiceActivity{
}
