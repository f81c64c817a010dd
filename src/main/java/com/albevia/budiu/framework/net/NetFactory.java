/*
 * Chooses the service class for an API key from a fixed table and instantiates it by reflection.
 * createServiceInstance returns null for a null or empty key or when instantiation fails. It
 * throws IllegalArgumentException for a key that appears in no table entry.
 */
package com.albevia.budiu.framework.net;

import android.text.TextUtils;

public class NetFactory {

	static private class NetInfo {
		String[] mAPIKeys;
		Class<? extends AbstractService> mImpClass;  
		
		public NetInfo(String[] api_keys, Class<? extends AbstractService> implcls) {
			mAPIKeys = api_keys;
			mImpClass = implcls;
		}
	}
	
	/**
	 * Each entry lists the keys served by one AbstractService subclass; most keys go to
	 * CommonService.
	 */
	private static NetInfo services[] = {
			new NetInfo(new String[]{
				"is_exists", "login", "4c565c62c2a30349cd330c673296f218",
				"get_vercode", "code_exit", "get_experience", "budiu_exists", "get_voicecode",
				"register", "set_password", "bind_pusher", "get_address_hot", "get_track_day",
				"get_fence", "get_msg_num", "get_uc_info", "get_real_status", "get_uid_status",
				"bind_budiu", "get_phone_msg", "edit", "unbind_budiu", "logout",
				"set_feedback", "get_chip_user", "set_budiu_info", "enable_fence", "disable_fence",
				"del_phone_msg", "get_def_info", "get_def_info1", "budiu_version", "delete_fence",
				"insert_fence", "edit_fence", "get_locus", "pk_share", "get_def_vinfo", "budiu_exp",
				"budiu_del_exp", "get_report_info", "activate_chip", "get_activate_status", "get_health",
				"get_date", "get_user_jifen", "get_ad"
			}, CommonService.class),
			new NetInfo(new String[]{"download_res"}, DownloadService.class),
			new NetInfo(new String[]{"set_user_jifen"}, IntegralService.class)
	};

	public static AbstractService createServiceInstance(String api_key) {
		AbstractService service = null;
		if (TextUtils.isEmpty(api_key)) {
		} else {
			Class<? extends AbstractService> implcls = null;
			for (NetInfo si : services) {
				for (int i = 0; i < si.mAPIKeys.length; i ++) {
					// The break leaves only the inner loop, so scanning continues, and a key
					// listed in two entries resolves to the later one.
					if (api_key.equals(si.mAPIKeys[i])) {
						implcls = si.mImpClass;
						break;
					}
				}
			}
			
			if (implcls == null) {
				throw new IllegalArgumentException("no implement class for " + api_key);
			}
	
			try {
				// newInstance needs an accessible no-argument constructor, and any exception
				// leaves service null.
				service = (AbstractService)implcls.newInstance();
			} catch (Exception e) {
				
			}
		}

		return service;
	}
}
