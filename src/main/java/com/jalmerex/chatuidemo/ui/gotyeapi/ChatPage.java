/*
 * Runs the chat for one group passed in the intent: it loads that group's message list from
 * GotyeAPI, shows it through ChatAdapter, and sends text or a picked image. Sent and received
 * messages both come back through the delegate registered in onCreate and removed in onDestroy,
 * which appends messages addressed to groupId to the shared list. A picked image's file path goes
 * to SendImageMessage, and the image is sent when imageHandler receives what 1 with a path.
 */
package com.jalmerex.chatuidemo.ui.gotyeapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.adapter.CommonListBaseAdapter;
import com.jalmerex.chatuidemo.ui.BaseActivity;
import com.jalmerex.chatuidemo.utils.StringUtils;
import com.jalmerex.chatuidemo.utils.gotye.BitmapUtil;
import com.jalmerex.chatuidemo.utils.gotye.ImageCache;
import com.jalmerex.chatuidemo.utils.gotye.SendImageMessage;
import com.jalmerex.chatuidemo.utils.gotye.ToastUtil;
import com.jalmerex.chatuidemo.utils.gotye.URIUtil;

import java.util.List;

/**
 * 班级群聊天
 */
public class ChatPage extends BaseActivity {
	/**
	 * Request code that matches the gallery result in onActivityResult to the request made in
	 * pickPicture.
	 */
	private static final int REQUEST_PIC = 1;

	private GotyeAPI api;
	private GotyeGroup group;
	/**
	 * Read from its own extra with a default of 0; showMessage filters incoming messages by this
	 * value, not by the group object.
	 */
	private long groupId;
	private List<GotyeMessage> messages;
	private ChatAdapter adapter;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_page);
		groupId = getIntent().getLongExtra("group_id", 0);
		group = (GotyeGroup) getIntent().getSerializableExtra("group");
		((TextView) findViewById(R.id.back_actionbar_title)).setText(group.getName());
		input = (EditText) findViewById(R.id.chat_input);

		api = GotyeAPI.getInstance();
		// The adapter shows this list and showMessage appends to it, so both work on the same
		// messages.
		messages = api.getMessageList(group);
		adapter = new ChatAdapter(this, messages);
		((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
		api.addListener(delegate);
	}

	/** 发送文字 */
	public void sendText(View v) {
		String text = input.getText().toString().trim();
		if (StringUtils.isEmpty(text)) {
			ToastUtil.show(this, "请输入内容");
			return;
		}
		// The message is added to the list only when onSendMessage later reports code 0, not here.
		api.sendMessage(GotyeMessage.createTextMessage(api.getLoginUser(), group, text));
		input.setText("");
	}

	/** 选择图片 */
	public void pickPicture(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, REQUEST_PIC);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a data URI, is ignored without a message.
		if (requestCode == REQUEST_PIC && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = URIUtil.uriToPath(this, data.getData());
			if (path == null) {
				ToastUtil.show(this, "图片读取失败");
				return;
			}
			// 压缩在子线程进行，结果由 imageHandler 接收
			new SendImageMessage(path, imageHandler).start();
		}
	}

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts to
	 * it. A message with what 1 and a non-null obj, taken as the image path, is sent; any other
	 * message shows the failure toast.
	 */
	private final Handler imageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && msg.obj != null) {
				api.sendMessage(GotyeMessage.createImageMessage(api.getLoginUser(), group, (String) msg.obj));
			} else {
				ToastUtil.show(ChatPage.this, "图片发送失败");
			}
		}
	};

	private final GotyeDelegate delegate = new GotyeDelegate() {
		@Override
		public void onSendMessage(int code, GotyeMessage message) {
			// Code 0 means sent; any other code shows a toast and the message is not added to the
			// list.
			if (code == 0) {
				showMessage(message);
			} else {
				ToastUtil.show(ChatPage.this, "发送失败");
			}
		}

		@Override
		public void onReceiveMessage(GotyeMessage message) {
			showMessage(message);
		}
	};

	private void showMessage(GotyeMessage message) {
		// Messages whose receiver group id differs from groupId are dropped, so the list holds
		// only this group's messages.
		if (message.getReceiver().getGroupID() == groupId) {
			messages.add(message);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with addListener in onCreate, so the delegate, which refers to this activity, does
		// not stay registered after it is destroyed.
		api.removeListener(delegate);
		super.onDestroy();
	}

	/**
	 * Draws each message as sender name plus text, or for an image as the sender label plus a
	 * bitmap loaded from the media path.
	 */
	private static class ChatAdapter extends CommonListBaseAdapter<GotyeMessage> {

		ChatAdapter(Context context, List<GotyeMessage> data) {
			super(context, data, R.layout.chat_item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when there is no view to reuse; the image view's visibility
			// is set on every call because a reused row may have held the other message type.
			if (convertView == null) {
				convertView = listContainer.inflate(itemViewResource, parent, false);
			}
			GotyeMessage m = listData.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.chat_item_text);
			ImageView image = (ImageView) convertView.findViewById(R.id.chat_item_image);
			String sender = m.getSender().getName();
			if (m.getType() == GotyeMessageType.GotyeMessageTypeImage) {
				text.setText(sender + ":");
				String path = m.getMedia().getPath();
				// Decoded bitmaps are cached by path so scrolling back does not decode the same
				// file again; a failed decode is not cached, and the image view is given null.
				Bitmap bm = ImageCache.getInstance().get(path);
				if (bm == null) {
					bm = BitmapUtil.getBitmap(path);
					if (bm != null) {
						ImageCache.getInstance().put(path, bm);
					}
				}
				image.setImageBitmap(bm);
				image.setVisibility(View.VISIBLE);
			} else {
				text.setText(sender + ": " + m.getText());
				image.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
