/*
 * Rebuilds the logged-in user from the user JSON stored in AppConfig and sets its password from
 * the separately stored pass value; returns null when nothing is stored or parsing fails.
 */
package com.jalmerex.chatuidemo;

import com.google.gson.Gson;
import com.jalmerex.chatuidemo.bean.User;
import com.jalmerex.chatuidemo.utils.StringUtils;

public class UserHelper {
	
	
	public User getUser() {
		User user = null;
		String userJsonStr = AppConfig.getAppConfig(AppContext.getContext()).get("user");
		if(!StringUtils.isEmpty(userJsonStr)){
			 try  
		     {  
				 Gson gson = new Gson();
				 user = gson.fromJson(userJsonStr, User.class);  
				 user.setPassword(AppConfig.getAppConfig(AppContext.getContext()).get("pass"));
		     }   
		     catch (Exception e){
		    	 user = null;
		     }
		}
		return user;
	}

}
