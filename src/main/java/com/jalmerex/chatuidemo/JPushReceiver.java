/*
 * Acts when the user opens a push notification and routes to a screen chosen from the
 * notification's JSON extras. Without a logged-in user it opens the splash screen instead. With
 * one, the integer field type selects homework notices (1), school-entry notices (2) or a location
 * map (3). Each case sends its bundle as a broadcast limited to this package and starts the
 * matching activity with the same data. Other types and JSON parse errors are ignored.
 */
package com.jalmerex.chatuidemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.jalmerex.chatuidemo.ui.Sch2home.MapActivity;
import com.jalmerex.chatuidemo.ui.Sch2home.ZYTZListActivity;
import com.jalmerex.chatuidemo.ui.SplashActivity;
import com.jalmerex.chatuidemo.ui.parents.JXTZListActivity;
import com.jalmerex.chatuidemo.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Only the notification-opened action is handled; any other action received here does
        // nothing.
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
        	if(AppContext.getInstance().getLoginUser() == null){
        		Intent i = new Intent(context, SplashActivity.class);
        		// NEW_TASK is required because a receiver's context is not an activity; CLEAR_TOP
        		// brings an existing instance forward and closes the screens above it.
        		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
        		context.startActivity(i);
        		return;
        	}
        	String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        	if(!StringUtils.isEmpty(extras)){
        		try {
					JSONObject extraJson = new JSONObject(extras);
					if(extraJson != null) {
						// Reading the value through toString and then parsing accepts type as
						// either a JSON number or a numeric string, e.g. 2 or "2".
						int typeValue = Integer.valueOf(extraJson.get("type").toString());
						switch (typeValue) {
						case 1:
							Bundle toBundle = new Bundle();
							toBundle.putString("title", "作业通知");
							// For homework notices rid carries the class id; for types 2 and 3 the
							// same field is stored as studentId.
							toBundle.putString("classId", extraJson.get("rid").toString());
							Intent broadIntent = new Intent("com.jalmerex.chatuidemo.zytz");
							broadIntent.setPackage(context.getPackageName());
							broadIntent.putExtras(toBundle);
							context.sendBroadcast(broadIntent);
							Intent i = new Intent(context, ZYTZListActivity.class);
							i.putExtras(toBundle);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
							context.startActivity(i);
							break;
						case 2:
							Bundle toBundle1 = new Bundle();
							toBundle1.putString("title", "进校通知");
							toBundle1.putString("studentId", extraJson.get("rid").toString());
							Intent broadIntent1 = new Intent("com.jalmerex.chatuidemo.jxtz");
							broadIntent1.setPackage(context.getPackageName());
							broadIntent1.putExtras(toBundle1);
							context.sendBroadcast(broadIntent1);
							Intent i1 = new Intent(context, JXTZListActivity.class);
							i1.putExtras(toBundle1);
							i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
							context.startActivity(i1);
							break;
						case 3:
							Bundle toBundle2 = new Bundle();
							toBundle2.putString("title", "孩子在哪儿");
							toBundle2.putString("studentId", extraJson.get("rid").toString());
							toBundle2.putString("lat", extraJson.get("lat").toString());
							toBundle2.putString("lng", extraJson.get("lng").toString());
							Intent broadIntent2 = new Intent("com.jalmerex.chatuidemo.map");
							broadIntent2.setPackage(context.getPackageName());
							broadIntent2.putExtras(toBundle2);
							context.sendBroadcast(broadIntent2);
							Intent i2 = new Intent(context, MapActivity.class);
							// Copies the extras of the broadcast intent, which hold toBundle2, so
							// the map screen receives title, studentId, lat and lng.
							i2.putExtras(broadIntent2);
							i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
							context.startActivity(i2);
							break;
						default:
							break;
						}
					}
				} catch (JSONException e) {
				}
        	}
        }
	}
	
	/**
	 * Builds a multi-line key/value dump of a bundle, reading the notification id as an int, the
	 * connection-change flag as a boolean and every other key as a string.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
