/*
 * Robolectric tests of the class chat opened from the second home grid item and of the avatar
 * change in the settings tab, run against the stub server with group members and incoming messages
 * seeded through GotyeAPI. online logs in, runs the IM login service that the login started and
 * waits for MainActivity.isGroup. pick answers the image picker with a generated JPEG file. The
 * offline cases drop the service intent, so the IM login never happens.
 */
package com.jalmerex.chatuidemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.gotye.api.GotyeAPI;
import com.jalmerex.chatuidemo.AppContext;
import com.jalmerex.chatuidemo.AppTest;
import com.jalmerex.chatuidemo.R;
import com.jalmerex.chatuidemo.ui.gotyeapi.GotyeService;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTest {

	@Test
	public void classChatShowsTextPictureAndOthersMessages() throws Exception {
		// Seeded before online() so the group list fetched after login already holds this class.
		GotyeAPI.addGroupMember(1101, "一年级(1)班", "p1");
		Activity chat = openChat(online());
		assertTrue(texts(chat).contains("一年级(1)班"));
		type(chat, R.id.chat_input, "老师好");
		chat.findViewById(R.id.chat_send).performClick();
		// Own messages show as sender id, colon and text.
		waitForText(chat, "p1: 老师好|");
		chat.findViewById(R.id.chat_pic).performClick();
		pick(chat, "a.jpg");
		waitFor(() -> showsPicture(chat));
		// An incoming message from another member is shown the same way.
		GotyeAPI.receiveText(1101, "p2", "明天开家长会");
		waitForText(chat, "p2: 明天开家长会|");
	}

	@Test
	public void classChatOfflineAndWithoutGroup() throws Exception {
		Activity main = login("13800000001", "123456");
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // initIm's login never runs
		clickChat(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Opening the chat while the IM is offline first asks to log in.
		assertEquals("确定登录?", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog posts the click
		// Confirming started the IM login service again; this is its intent.
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// onStartCommand itself, not the controller, which would idle until the group list is in
		Robolectric.buildService(GotyeService.class, login).create().get().onStartCommand(login, 0, 1);
		clickChat(main);
		// Right after that login the group list is not yet in.
		assertEquals("正在获取群信息，请稍后重试", ShadowToast.getTextOfLatestToast());
		waitFor(() -> MainActivity.isGroup);
		clickChat(main);
		// No group was seeded for this account, so once the list is in, the chat reports none.
		assertEquals("还没加入任何群", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withSeveralGroupsTheCurrentChildsClassOpens() throws Exception {
		GotyeAPI.addGroupMember(1101, "一年级(1)班", "p1");
		GotyeAPI.addGroupMember(1201, "二年级(1)班", "p1");
		Activity main = online();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 选择孩子: 张小红, class group 1201
		assertTrue(texts(openChat(main)).contains("二年级(1)班"));
		// a child whose record has no class opens no chat
		AppContext.currentChild.setClassEntity(null);
		clickChat(main);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void avatarChangeShowsTheNewFace() throws Exception {
		Activity main = online();
		main.findViewById(R.id.btn_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ImageView face = main.findViewById(R.id.user_info_userface);
		main.findViewById(R.id.user_info_editer).performClick();
		pick(main, "face.png");
		// face.png still holds JPEG data from pick, so only its name sets it apart from face.jpg.
		assertEquals("请选择jpg格式图片!", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.user_info_editer).performClick();
		pick(main, "face.jpg");
		waitFor(() -> face.getDrawable() != null);
	}

	/** Tab 4 opened before the IM login: after logging in from its avatar button the avatar changes. */
	@Test
	public void avatarChangeAfterLoggingInFromSettings() throws Exception {
		Activity main = login("13800000001", "123456");
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // initIm's login never runs
		main.findViewById(R.id.btn_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ImageView face = main.findViewById(R.id.user_info_userface);
		main.findViewById(R.id.user_info_editer).performClick();
		// Positive button of the login prompt that the editor button shows while the IM is
		// offline.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(GotyeService.class, login).create().get().onStartCommand(login, 0, 1);
		// Idling delivers what the login posted to the main thread before the next tap.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.user_info_editer).performClick();
		pick(main, "face.jpg");
		waitFor(() -> face.getDrawable() != null);
	}

	private static Activity online() throws Exception {
		Activity main = login("13800000001", "123456");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Here the service controller is used, unlike in the offline tests, because waiting for
		// the group list is wanted.
		Robolectric.buildService(GotyeService.class, intent).create().startCommand(0, 1);
		waitFor(() -> MainActivity.isGroup);
		return main;
	}

	private static void clickChat(Activity main) {
		GridView grid = main.findViewById(R.id.sch2home_gridview);
		// Position 1 of the grid is the chat entry.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
	}

	private static Activity openChat(Activity main) throws Exception {
		clickChat(main);
		return next(main);
	}

	/** Answers the picker the activity opened with a JPEG (over 1000 bytes: compressed before use) in the files dir. */
	private static void pick(Activity activity, String name) throws Exception {
		File f = new File(activity.getFilesDir(), name);
		// A 400x300 RGB image written by ImageIO as JPEG, whatever the file's extension.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", f);
		// Takes the picker request the activity started for a result and answers it with a file:
		// Uri, which URIUtil.uriToPath turns straight into its path.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	private static boolean showsPicture(Activity chat) {
		ListView list = chat.findViewById(R.id.chat_list);
		// Only rows currently laid out as list children are checked.
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView image = list.getChildAt(i).findViewById(R.id.chat_item_image);
			if (image.getVisibility() == View.VISIBLE && image.getDrawable() != null)
				return true;
		}
		return false;
	}
}
