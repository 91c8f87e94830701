/*
 * Lets the user compose a post of text plus up to maxImages local images and send it as one
 * multipart request. The shared state is imagePaths: picked images are inserted at the front and a
 * trailing null entry stays last as the add cell, so the image count is always size()-1. Tapping
 * the last grid cell opens a take/choose dialog, whose results arrive in onActivityResult. The
 * send button is enabled by non-blank text or at least one image, and pressing it uploads every
 * path except the trailing null. The response message is shown as a toast, and on completion
 * RESULT_OK is set on the host activity.
 */
package com.solmeza.ztx.neighbor.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestFileParams.FileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.ProgressPopupWindow;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 发布动态页
 * </p>
 *
 */
public class ApplyDynamicFragment extends UltimateNetFrag implements TextWatcher, AdapterView.OnItemClickListener, IOSListDialog.OnIOSItemClickListener
{
	protected EditText contentEdit;
	private GridView imageGrid;
	private ImageGridAdapter imageAdapter;
	protected List<String> imagePaths;
	protected int maxImages = 9;
	/**
	 * Holds the camera output path between launching the camera and handling request code 18, so
	 * it must be assigned before the camera starts.
	 */
	protected String pendingPhotoPath;
	
	@Override
	public void initEvent(Bundle savedInstanceState)
	{
		// Send starts disabled because the list holds only the add cell and no text has been
		// typed.
		setFlexRightTextEnable(false);
		setFlexTitle(R.string.text_dynamic);
		setFlexRightText(getString(R.string.text_send));
		setOnFlexibleClickListener();
		imagePaths = new ArrayList<String>();
		// trailing null entry is the "add image" cell
		imagePaths.add(null);
		imageGrid.setAdapter(imageAdapter=new ImageGridAdapter(getActivity(),imagePaths,R.layout.lay_simple_del_imageview));
		imageGrid.setOnItemClickListener(this);
		contentEdit.addTextChangedListener(this);
		compatTextSize(contentEdit);
	}

	@Override
	public int setContentView()
	{
		return R.layout.lay_apply_dynamic;
	}

	@Override
	public void initView()
	{
		contentEdit= (EditText) findViewById(R.id.et_dynamic);
		imageGrid= (GridView) findViewById(R.id.gv);
	}

	@Override
	public void onConnComplete(String action, int tag, Object[] params)
	{
		hideInput();
		setActivityResult(Activity.RESULT_OK,null);
	}

	@Override
	public void onResponse(String source, int tag, Object... params)
	{
		super.onResponse(source, tag, params);
		sendMessage(null, JsonFormat.formatJson(source,"message").get("message"), null, MessageHandler.WHAT_TOAST);
	}

	@Override
	public void onRightClickListener()
	{
		// Both arrays are sized size()-1 to leave out the trailing null add cell; with two images
		// size is 3, so indexes 0 and 1 are uploaded.
		String[] names=new String[imagePaths.size()-1];
		FileParams[] fileParams=new FileParams[imagePaths.size()-1];
		for (int i=0;i<names.length;i++)
		{
			fileParams[i]=new FileParams(imagePaths.get(i),RequestFileParams.DEFAULT_SIZE_KBS);
		}
		for (int i=0;i<names.length;i++)
		{
			// Every file part shares the same field name.
			names[i]="file[]";
		}
		// Blank text is sent as an empty string rather than being omitted.
		openUrl(AppConfig.ServerUrl.baseUrl+"/sns/tweetTwo/sendTweet",new RequestParams(new String[]{"sess_id","text"},new String[]{getSessId(),TextUtils.isEmpty(contentEdit.getText())?"":contentEdit.getText().toString()}),new RequestFileParams(names,fileParams));
	}

	@Override
	public void onProgressPopupShow(ProgressPopupWindow popupWindow, int tag)
	{
		popupWindow.setMessage(null);
	}

	@Override
	public boolean isShowWindow(int tag)
	{
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only the last position, the add cell, opens the dialog; taps on image cells do nothing
		// here.
		if ((parent.getCount()-1)==position)
		{
			showDialog(1,new IOSListDialog(getActivity()).addListItem(this.getString(R.string.text_take_photo),0)
			.addListItem(this.getString(R.string.text_choose_photo),0)
			.setOnIOSItemClickListener(this));
		}
	}

	@Override
	public void onIOSItemClick(IOSListDialog.IOSListItem iosListItem, TextView itemTextView, int position, Object tag)
	{
		// The limit is checked when an option is chosen; with 9 images size is 10, 10-1>=9, so the
		// toast shows and nothing is launched.
		if (imagePaths.size()-1>=maxImages)
		{
			sendMessage(null, getString(R.string.text_f_max_images,maxImages), null, MessageHandler.WHAT_TOAST);
			return;
		}
		switch (position)
		{
		case 0:
			UltimateService.takePictureOnFragment(this, pendingPhotoPath=ExternalFileHelper.getPath(System.currentTimeMillis()+".png",true));
			break;
		case 1:
			Intent intent=new Intent(getActivity(),PhotoAlbumActivity.class);
			// The album is told how many slots remain; with 3 images, 9-(4-1)=6.
			intent.putExtra("i_max_select", maxImages-(imagePaths.size()-1));
			startActivityForResult(intent, 563);
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// && binds before ||, so send is enabled when the text has a non-whitespace character or
		// when any image is present.
		if (s.length()>0&&!TextUtils.isEmpty(s.toString().trim())||imagePaths.size()>1)
		{
			setFlexRightTextEnable(true);
		}
		else setFlexRightTextEnable(false);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode==Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			case 18:
				// Results are inserted at index 0 so the null add cell stays last.
				imagePaths.add(0, pendingPhotoPath);
				break;
			case 563:
				// Each picked path goes to index 0, so the images end up in the reverse order of
				// the returned list.
				for (String str : data.getStringArrayListExtra("pickImage"))
				{
					imagePaths.add(0, str);
				}
				break;
			}
			// This goes through the overridden notifyDataSetChanged, which re-evaluates send
			// enablement, since adding images does not fire the text watcher.
			imageAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Binds imagePaths to the grid cells; the last position shows the add drawable with its delete
	 * control hidden, and the others load their image from storage.
	 */
	private class ImageGridAdapter extends CommonAdapter
	{

		public ImageGridAdapter(Context context, List<?> datas, int itemLayoutRes)
		{
			super(context, datas, itemLayoutRes);
		}

		@Override
		public void convert(Object object, Holder holder, final int position)
		{
			Compatible.compatSize(holder.getContentView(),230);
			DelImageView delImageView=(DelImageView) holder.getContentView();
			if ((imagePaths.size()-1)==position)
			{
				delImageView.setDelViewVisibility(View.GONE);
				UltimateImageLoaderHelper.loadImageByNormalOption(R.drawable.icon_add_img, delImageView.getImageView(), UltimateImageLoaderHelper.LoadType.DRAWABLE);
			}
			else 
			{
				delImageView.setDelViewVisibility(View.VISIBLE);
				UltimateImageLoaderHelper.loadImageByNormalOption(object, delImageView.getImageView(), UltimateImageLoaderHelper.LoadType.STORAGE);
			}
			// position is captured per bind; removing an item shifts the later ones, and the
			// following notifyDataSetChanged rebinds cells so their listeners get the new
			// positions.
			delImageView.setOnDelClickListener(new DelImageView.OnDelClickListener()
			{
				@Override
				public void onDelClick(ImageView imageView)
				{
					imagePaths.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		
		@Override
		public void notifyDataSetChanged()
		{
			// Runs on every image add or delete so the send button follows the image count as well
			// as the text.
			super.notifyDataSetChanged();
			// A count of one means only the add-cell is left; then only non-blank text keeps
			// send enabled.
			if ((getCount()<=1) && TextUtils.isEmpty(contentEdit.getText().toString().trim()))
			{
				setFlexRightTextEnable(false);
			}
			else setFlexRightTextEnable(true);
		}
		
	}
}
