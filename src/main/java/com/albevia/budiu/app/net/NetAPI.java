/*
 * Turns each server call the app makes into a checked request whose outcome is later broadcast to
 * UI observers. Every public method checks its string arguments with TextUtils.isEmpty, builds a
 * Params object through an APIParams factory, and hands it to requestService together with one
 * entry of MsgConfig.msg_configs, the observer id list that should hear the result. requestService
 * gets an AbstractService for the params' API key from NetFactory, starts the request, and sends
 * progress, success and failure callbacks through getRequest into CommonObservable.updateNetData.
 * The boolean each method returns only says whether a request was started; the reply itself
 * arrives later through the observable.
 */
package com.albevia.budiu.app.net;

import android.text.TextUtils;

import com.albevia.budiu.app.config.MsgConfig;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.api.Params;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.net.AbstractService;
import com.albevia.budiu.framework.net.NetFactory;
import com.albevia.budiu.framework.net.ResultHandle;
import com.albevia.budiu.framework.ui.CommonObservable;

/**
 * Has only static members and keeps no per-request state, so any component can call these methods
 * directly, and each call builds its own callback.
 */
public class NetAPI {
	private static final String TAG = NetAPI.class.getSimpleName();

	/**
	 * Packs one callback outcome into a Request that observers read through three extras.
	 * net_response_api holds the API key that says which call produced it. net_response_type holds
	 * 0 for success, 1 for failure and 2 for progress. net_response_result holds the server text
	 * or the progress string. Several public methods share one msg_configs entry, so the API key
	 * is the only field here that tells their replies apart.
	 */
	private static Request getRequest(String key, int type, String result) {
		Request rqt = new Request();
		rqt.putExtra("net_response_api", key);
		rqt.putExtra("net_response_type", type);
		rqt.putExtra("net_response_result", result);
		return rqt;
	}

	/**
	 * 通用的请求网络数据的接口
	 * 
	 * @param component_id
	 *            注册观察者的Id
	 * @param params
	 *            网络请求参数
	 * @param views
	 *            返回的观察者Id列表
	 * @return 是否已发出请求
	 */
	private static boolean requestService(final int component_id,
			final Params params, final int[] views) {
		// Stays false unless every check below passes, so a false return means nothing was sent
		// and no callback will follow.
		boolean is_success = false;
		// The service is chosen by the API key, so the key set by the APIParams factory decides
		// which service handles the call; when NetFactory returns null the method returns false.
		AbstractService service = NetFactory.createServiceInstance(params
				.getAPIKey());
		// views must be non-null because every callback passes it on to updateNetData;
		// component_id is not checked and is forwarded as given.
		if ((service != null && params != null) && views != null) {
			// The anonymous handler captures component_id, params and views, which is why they are
			// final; each callback rebuilds the Request from params.getAPIKey() when it fires.
			service.request(params, new ResultHandle() {

				// Reports progress as a percentage string with type 2. Example: len 512 of size
				// 2048 gives 25.0, which %2.0f%% formats as "25%". len 3 of size 100 gives " 3%"
				// because of the field width of two. When size is 0 or negative, -1 is formatted
				// instead, giving "-1%".
				@Override
				public void netRequestProgress(int len, int size) {
					// 进度百分比，size未知时为-1
					String progress = String.format("%2.0f%%",
							size > 0 ? len * 1.0 / size * 100 : -1);
					Request rqt = getRequest(params.getAPIKey(),
							2, progress);
					// Progress goes to the same component and views as the final result, so
					// observers must check net_response_type before treating the result as server
					// data.
					CommonObservable.getInstance().updateNetData(component_id,
							views, rqt);
				}

				// Success passes the raw result string on unparsed with type 0; parsing is left to
				// the observers listed in views.
				@Override
				public void netRequestSuccess(String result) {
					Request rqt = getRequest(params.getAPIKey(),
							0, result);
					CommonObservable.getInstance().updateNetData(component_id,
							views, rqt);
				}

				// Failure uses type 1 and the same delivery path, so the result string is whatever
				// text the service passes to netRequestFailed.
				@Override
				public void netRequestFailed(String result) {
					Request rqt = getRequest(params.getAPIKey(),
							1, result);
					CommonObservable.getInstance().updateNetData(component_id,
							views, rqt);
				}
			});
			// Set only after service.request returns, meaning the request was handed off; it says
			// nothing about whether the network call will succeed.
			is_success = true;
		}
		return is_success;
	}

	/**
	 * Both url and path must be non-empty. Results go to the observers in msg_configs[0], while
	 * requestDownloadBabyImg uses index 1, so the same getDownloadResParam call is routed to
	 * different observer lists.
	 */
	public static boolean requestDownloadUserImg(int component_id,
			String url, String path) {
		boolean is_success = false;
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
			Params params = APIParams
					.getDownloadResParam(url, path);
			is_success = requestService(component_id, params,
					MsgConfig.msg_configs[0]);
		}
		return is_success;
	}

	/**
	 * Same download params as requestDownloadUserImg, but reported to msg_configs[1], so observers
	 * of index 0 do not receive these.
	 */
	public static boolean requestDownloadBabyImg(int component_id,
			String url, String path) {
		boolean is_success = false;
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
			Params params = APIParams
					.getDownloadResParam(url, path);
			is_success = requestService(component_id, params,
					MsgConfig.msg_configs[1]);
		}
		return is_success;
	}

	/**
	 * An empty or null pid returns false without any network call; otherwise the reply goes to
	 * msg_configs[5].
	 */
	public static boolean requestUserIsExists(int component_id, String pid) {
		boolean is_success = false;
		if (!TextUtils.isEmpty(pid)) {
			Params params = APIParams.getUserIsExistsParam(pid);
			is_success = requestService(component_id, params,
					MsgConfig.msg_configs[5]);
		}
		return is_success;
	}

	/**
	 * Reports to msg_configs[2], the same observer list as requestUserLogin, so a listener on that
	 * list receives both and must check the net_response_api extra to know which call finished.
	 */
	public static boolean requestUserDelete(int component_id, String pid) {
		boolean is_success = false;
		if (!TextUtils.isEmpty(pid)) {
			Params params = APIParams.getUserDeleteParam(pid);
			is_success = requestService(component_id, params,
					MsgConfig.msg_configs[2]);
		}
		return is_success;
	}

	/**
	 * 获取验证码
	 * 
	 * @param pid
	 */
	public static boolean requestUserVercode(int component_id, String pid) {
		// The reply goes to msg_configs[6]; requestUserVoicecode reports to a different list even
		// though both take only pid.
		boolean is_success = false;
		if (!TextUtils.isEmpty(pid)) {
			Params params = APIParams.getUserVercodeParam(pid);
			is_success = requestService(component_id, params,
					MsgConfig.msg_configs[6]);
		}
		return is_success;
	}

	/**
	 * 验证验证码
	 * 
	 * @param pid
	 * @param cdkey
	 */
	public static boolean requestUserVercodeExist(int component_id,
			String pid, String cdkey) {
		// Both pid and cdkey must be non-empty; the reply shares msg_configs[7] with
		// requestUserVoicecode, so observers on that list separate the two by the net_response_api
		// extra.
		boolean is_success = false;
		if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(cdkey)) {
			Params params = APIParams.getUserVercodeExistParam(pid, cdkey);
			is_success = requestService(component_id, params,
					MsgConfig.msg_configs[7]);
		}
		return is_success;
	}

	/**
	 * 语音验证码
	 * 
	 * @param component_id
	 * @param pid
	 */
	public static boolean requestUserVoicecode(int component_id, String pid) {
		// Reports to msg_configs[7], the list used by requestUserVercodeExist, not index 6 used by
		// requestUserVercode.
		boolean is_success = false;
		if (!TextUtils.isEmpty(pid)) {
			Params params = APIParams.getUserVoicecodeParam(pid);
			is_success = requestService(component_id, params,
					MsgConfig.msg_configs[7]);
		}
		return is_success;
	}

	/**
	 * 注册接口
	 * 
	 * @param component_id
	 * @param pid
	 * @param password
	 * @param vercode
	 * @param nickname
	 */
	public static boolean requestUserRegister(int component_id,
			String pid, String password, String vercode, String nickname) {
		// All four fields must be non-empty; an empty nickname alone is enough to skip the request
		// and return false.
		boolean is_success = false;
		if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(password)
				&& !TextUtils.isEmpty(vercode) && !TextUtils.isEmpty(nickname)) {
			Params params = APIParams.getUserRegisterParam(pid, password,
					vercode, nickname);
			is_success = requestService(component_id, params,
					MsgConfig.msg_configs[8]);
		}
		return is_success;
	}

	/**
	 * 获取体验用户信息
	 * 
	 * @param component_id
	 * @param uid
	 */
	public static boolean requestUserGetExperience(int component_id, String uid) {
		// Shares msg_configs[9] with requestUserBudiuExists.
		boolean is_success = false;
		if (!TextUtils.isEmpty(uid)) {
			Params params = APIParams.getUserGetExperience(uid);
			is_success = requestService(component_id, params,
					MsgConfig.msg_configs[9]);
		}
		return is_success;
	}

	public static boolean requestUserBudiuExists(int component_id, String uid,
			String mac) {
		// Only uid is checked here; mac is forwarded to getUserBudiuExists as given, and the
		// result shares msg_configs[9] with requestUserGetExperience.
		boolean is_success = false;
		if (!TextUtils.isEmpty(uid)) {
			Params params = APIParams.getUserBudiuExists(uid, mac);
			is_success = requestService(component_id, params,
					MsgConfig.msg_configs[9]);
		}
		return is_success;
	}

	// 登录
	public static boolean requestUserLogin(int component_id, String pid,
			String password) {
		// Both pid and password must be non-empty; results go to msg_configs[2], the list also
		// used by requestUserDelete.
		boolean is_success = false;
		if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(password)) {
			Params params = APIParams
					.getUserLoginParam(pid, password);
			is_success = requestService(component_id, params,
					MsgConfig.msg_configs[2]);
		}
		return is_success;
	}

    // 绑定pusher id
    public static boolean requestBindPusher(int component_id, String uid,
            String mac, String push_id, String push_channel) {
        // All four strings must be non-empty before anything is sent; the reply goes to
        // msg_configs[10].
        boolean is_success = false;
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(mac)
                && !TextUtils.isEmpty(push_id) && !TextUtils.isEmpty(push_channel)) {
            Params params = APIParams.getBindPusherParam(uid, mac, push_id,
                    push_channel);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[10]);
        }
        return is_success;
    }

    /**
     * 请求提示信息
     * 
     * @param component_id
     * @param uid
     * @param serno
     */
    public static boolean requestTipInfo(int component_id, String uid,
            String serno) {
        // uid and serno must both be non-empty; reported to msg_configs[11].
        boolean is_success = false;
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(serno)) {
            Params params = APIParams.getTipInfoParam(uid, serno);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[11]);
        }
        return is_success;
    }

	// 获取轨迹
	public static boolean requestGetTrack(int component_id, String uid,
			String serno, String start_tm) {
		// start_tm is passed as a string, and only emptiness is checked here; its format is left
		// to APIParams and the server.
		boolean is_success = false;
		if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(serno)
				&& !TextUtils.isEmpty(start_tm)) {
			Params params = APIParams.getGetTrackParam(uid, serno,
					start_tm);
			is_success = requestService(component_id, params,
					MsgConfig.msg_configs[12]);
		}
		return is_success;
	}
	
	// 获取电子围栏数据
	public static boolean requestGetFence(int component_id,
            String uid, String serno) {
        // Reported to msg_configs[13], apart from the lists used by the fence enable, disable,
        // delete, add and edit calls (28, 29, 33, 34 and 35).
        boolean is_success = false;
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(serno)) {
            Params params = APIParams.getGetFenceParam(uid, serno);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[13]);
        }
        return is_success;
    }
	
    public static boolean requestGetMessageNum(int component_id,
            String uid, String serno) {
        boolean is_success = false;
        // uid and serno must both be non-empty; observers on msg_configs[14] receive the reply.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(serno)) {
            Params params = APIParams.getGetMessageNumParam(uid, serno);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[14]);
        }
        return is_success;
    }
	
	// 获取小孩列表
	public static boolean requestGetBabyList(int component_id, String uid) {
		// Needs only uid; the raw reply comes back through msg_configs[15].
		boolean is_success = false;
		if (!TextUtils.isEmpty(uid)) {
			Params params = APIParams
					.getGetBabyListParam(uid);
			is_success = requestService(component_id, params,
					MsgConfig.msg_configs[15]);
		}
		return is_success;
	}
	
	// 获取宝贝状态
    public static boolean requestGetBabyStatus(int component_id, String pid,
            String mac, String retry) {
        boolean is_success = false;
        // retry is a string and must be non-empty like pid and mac; its value is not read here.
        if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(mac)
                && !TextUtils.isEmpty(retry)) {
            Params params = APIParams.getGetBabyStatusParam(pid, mac, retry);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[16]);
        }
        return is_success;
    }
    
	// 获取serno对应的状态
	public static boolean requestGetUIDStatus(int component_id, String uid,
			String serno) {
		boolean is_success = false;
		// uid and serno must both be non-empty; reported to msg_configs[17].
		if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(serno)) {
			Params params = APIParams.getGetUIDStatusParam(uid,
					serno);
			is_success = requestService(component_id, params,
					MsgConfig.msg_configs[17]);
		}
		return is_success;
	}

	// 设备绑定
    public static boolean requestBindBaby(int component_id, String uid,
            String serno, String name, String gender, String birthday,
            String relation) {
        boolean is_success = false;
        // All six fields must be non-empty; birthday is checked last, though it is the fifth value
        // passed to getGetBindBabyParam. The result goes to msg_configs[19].
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(serno)
                && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(gender)
                && !TextUtils.isEmpty(relation) && !TextUtils.isEmpty(birthday)) {
            Params params = APIParams.getGetBindBabyParam(uid, serno, name,
                    gender, birthday, relation);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[19]);
        }
        return is_success;
    }

    public static boolean requestUnbindBaby(int component_id, String uid,
            String serno) {
        boolean is_success = false;
        // Needs only uid and serno, and reports to msg_configs[20].
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(serno)) {
            Params params = APIParams.getGetUnbindBabyParam(uid, serno);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[20]);
        }
        return is_success;
    }

    /**
     * 退出当前账号
     * 
     * @param component_id
     * @param uid
     * @param mac
     */
    public static boolean requestQuitAcount(int component_id, String uid,
            String mac) {
        boolean is_success = false;
        // Both uid and mac must be non-empty; reported to msg_configs[21].
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(mac)) {
            Params params = APIParams.getGetQuitAcountParam(uid, mac);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[21]);
        }
        return is_success;
    }

    public static boolean requestEditUser(int component_id, String uid,
            String name, String gender, String hicon) {
        boolean is_success = false;
        // Only uid and name must be non-empty; gender and hicon need only be non-null, so empty
        // strings for them are still sent.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(name)
                && gender != null && hicon != null) {
            Params params = APIParams.getEditUserParam(uid, name, gender, hicon);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[22]);
        }
        return is_success;
    }

    // 编辑宝贝信息
    public static boolean requestEditBabyinfo(int component_id, String uid,
            String serno, String name, String gender, String relation,
            String babyicon, String birthday, String height, String weight) {
        boolean is_success = false;
        // uid, serno, name, gender and relation must be non-empty, while birthday, height and
        // weight need only be non-null, so empty strings are sent for those three.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(serno)
                && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(gender)
                && !TextUtils.isEmpty(relation) && birthday != null
                && height != null && weight != null) {
            // babyicon is the one argument that may be null. A null or the literal text "null" is
            // turned into an empty string before the params are built. Example: "null" becomes "",
            // while "icon.png" is sent unchanged.
            babyicon = (babyicon == null || "null".equals(babyicon)) ? ""
                    : babyicon;
            Params params = APIParams.getGetEditBabyParam(uid, serno, name,
                    gender, relation, babyicon, birthday, height, weight);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[23]);
        }
        return is_success;
    }

    // 意见反馈
    public static boolean requestFeedBack(int component_id, String uid,
            String f_type, String f_text, String f_class) {
        boolean is_success = false;
        // All four feedback fields must be non-empty; reported to msg_configs[24].
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(f_type)
                && !TextUtils.isEmpty(f_text)
                && !TextUtils.isEmpty(f_class)) {
            Params params = APIParams.getGetFeedBackParam(uid, f_type, f_text,
                    f_class);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[24]);
        }
        return is_success;
    }

    // 获取与宝贝关联列表
    public static boolean requestBindRelationList(int component_id, String uid,
            String serno) {
        boolean is_success = false;
        // uid and serno must both be non-empty; reported to msg_configs[25].
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(serno)) {
            Params params = APIParams.getGetBindRelationListParam(uid, serno);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[25]);
        }
        return is_success;
    }

    /**
     * 宝贝消息记录
     */
    public static boolean requestBabyMessage(int component_id, String uid,
            String serno, String start, String end) {
        boolean is_success = false;
        // start and end must both be non-empty, but their order and format are not checked here;
        // the reply goes to msg_configs[26].
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(serno)
                && !TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
            Params params = APIParams.getGetBabyMessageParam(uid, serno, start,
                    end);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[26]);
        }
        return is_success;
    }
	
	// 删除宝贝消息记录
    public static boolean requestDelBabyMessage(int component_id, String pid,
            String serno, String msg_id) {
        boolean is_success = false;
        // pid, serno and msg_id must all be non-empty; reported to msg_configs[27].
        if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(serno)
                && !TextUtils.isEmpty(msg_id)) {
            Params params = APIParams
                    .getGetDelBabyMessageParam(pid, serno, msg_id);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[27]);
        }
        return is_success;
    }
    
    // 启用围栏
    public static boolean requestEnableFence(int component_id, String pid,
            String fence_id) {
        boolean is_success = false;
        // Enable and disable run the same pid and fence_id checks and differ only in the APIParams
        // factory and the observer list: 28 here and 29 for disable.
        if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(fence_id)) {
            Params params = APIParams.getGetEnableFenceParam(pid, fence_id);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[28]);
        }
        return is_success;
    }
    
    // 关闭围栏
    public static boolean requestDisableFence(int component_id, String pid,
            String fence_id) {
        boolean is_success = false;
        if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(fence_id)) {
            Params params = APIParams.getGetDisableFenceParam(pid, fence_id);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[29]);
        }
        return is_success;
    }
    
    // 读取安全信息
    public static boolean requestGetSafeInfo(int component_id, String pid) {
        boolean is_success = false;
        if (!TextUtils.isEmpty(pid)) {
            Params params = APIParams.getGetSafeInfoParam(pid);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[30]);
        }
        return is_success;
    }
    
    // 删除围栏
    public static boolean requestSafeDelFence(int component_id, String pid,
            String fence_id) {
        boolean is_success = false;
        // Deletion reports to msg_configs[33]. The fence calls do not use consecutive indexes, so
        // a list index cannot be worked out from the method order.
        if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(fence_id)) {
            Params params = APIParams.getSafeDelFenceParam(pid, fence_id);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[33]);
        }
        return is_success;
    }
    
    // 读取健康信息
    public static boolean requestGetHealthInfo(int component_id, String pid,
            String mac, String date) {
        boolean is_success = false;
        // pid, mac and date must all be non-empty; reported to msg_configs[31].
        if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(mac)
                && !TextUtils.isEmpty(date)) {
            Params params = APIParams.getGetHealthInfoParam(pid, mac, date);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[31]);
        }
        return is_success;
    }
    
    //检查版本更新
    public static boolean requestCheckVersion(int component_id,
            String system, String version) {
        boolean is_success = false;
        // system and version must both be non-empty; the reply goes to msg_configs[32].
        if (!TextUtils.isEmpty(system) && !TextUtils.isEmpty(version)) {
            Params params = APIParams.getGetCheckVersionParam(system,
                    version);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[32]);
        }
        return is_success;
    }
    
    //功能说明：修改密码和忘记密码
    public static boolean requestSetPwd(int component_id, String pid,
            String password, String vercode) {
        boolean is_success = false;
        // One call covers both uses named in the comment above it, and vercode is required in
        // both; the reply goes to msg_configs[36].
        if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(vercode)) {
            Params params = APIParams.getSetPwdParam(pid, password, vercode);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[36]);
        }
        return is_success;
    }

    // 添加围栏
    public static boolean requestSafeAddFence(int component_id, String pid,
            String serno, String fence_name, String lnglat,
            String range, String enable) {
        boolean is_success = false;
        // Every field must be non-empty, including enable; lnglat and range are passed on as
        // strings without parsing.
        if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(serno)
                && !TextUtils.isEmpty(fence_name)
                && !TextUtils.isEmpty(lnglat)
                && !TextUtils.isEmpty(range)
                && !TextUtils.isEmpty(enable)) {
            Params params = APIParams.getGetSafeAddFenceParam(pid, serno,
                    fence_name, lnglat, range, enable);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[34]);
        }
        return is_success;
    }
    
    //修改围栏信息
    public static boolean requestSafeEditFence(int component_id, String pid,
            String serno, String fence_id, String fence_name, String lnglat,
            String range, String enable) {
        boolean is_success = false;
        // Needs fence_id on top of the fields used by requestSafeAddFence, and reports to
        // msg_configs[35] instead of 34.
        if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(fence_id)
                && !TextUtils.isEmpty(fence_name)
                && !TextUtils.isEmpty(lnglat)
                && !TextUtils.isEmpty(range)
                && !TextUtils.isEmpty(enable)
                && !TextUtils.isEmpty(serno)) {
            Params params = APIParams.getGetSafeEditFenceParam(pid, serno, fence_id,
                    fence_name, lnglat, range, enable);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[35]);
        }
        return is_success;
    }

	public static boolean requestHealthTrack(int component_id, String uid,
			String mac, String date) {
		boolean is_success = false;
		// uid, mac and date must all be non-empty; reported to msg_configs[37].
		if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(mac)
				&& !TextUtils.isEmpty(date)) {
			Params params = APIParams.getHealthTrackParam(uid,
					mac, date);
			is_success = requestService(component_id, params,
					MsgConfig.msg_configs[37]);
		}
		return is_success;
	}
	
	public static boolean requestHealthDate(int component_id, String uid,
			String mac, String date) {
		boolean is_success = false;
		// Same checks as requestHealthTrack, but reported to msg_configs[47], so the two replies
		// reach different observers.
		if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(mac)
				&& !TextUtils.isEmpty(date)) {
			Params params = APIParams.getHealthDateParam(uid, mac, date);
			is_success = requestService(component_id, params,
					MsgConfig.msg_configs[47]);
		}
		return is_success;
	}
	
	// 获取健康Pk分享信息
	public static boolean requestHealthPkShare(int component_id, String uid,
            String mac) {
        boolean is_success = false;
        // uid and mac must both be non-empty; reported to msg_configs[38].
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(mac)) {
            Params params = APIParams.getHealthPkShareParam(uid, mac);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[38]);
        }
        return is_success;
    }
	
	// 健康主页
	public static boolean requestHealthHome(int component_id, String uid,
            String mac, String start_date, String end_date) {
        boolean is_success = false;
        // Shares msg_configs[39] with requestHealthHomeNew. The two differ only in the APIParams
        // builder, so observers rely on the API key to tell their replies apart.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(mac)
                && !TextUtils.isEmpty(start_date)
                && !TextUtils.isEmpty(end_date)) {
            Params params = APIParams.getHealthHome(uid, mac, start_date,
                    end_date);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[39]);
        }
        return is_success;
    }
	// 新版健康主页
	public static boolean requestHealthHomeNew(int component_id, String uid,
			String mac, String start_date, String end_date) {
		boolean is_success = false;
		// Same checks and observer list as requestHealthHome, with getHealthHomeNew building the
		// params.
		if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(mac)
				&& !TextUtils.isEmpty(start_date)
				&& !TextUtils.isEmpty(end_date)) {
			Params params = APIParams.getHealthHomeNew(uid, mac, start_date,
					end_date);
			is_success = requestService(component_id, params,
					MsgConfig.msg_configs[39]);
		}
		return is_success;
	}

    /**
     * 获取体验用户信息
     * 
     * @param component_id
     */
    public static boolean requestUserBudiuExp(int component_id) {
        // Takes no input and checks nothing, so the return value depends only on requestService
        // finding a service and a non-null view list.
        Params params = APIParams.getUserBudiuExp();
        return requestService(component_id, params, MsgConfig.msg_configs[40]);
    }
    
    //体验用户删除接口
    public static boolean requestUserDelExp(int component_id, String uid,
            String mac) {
        boolean is_success = false;
        // uid and mac must both be non-empty; reported to msg_configs[41].
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(mac)) {
            Params params = APIParams.getUserDelExp(uid, mac);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[41]);
        }
        return is_success;
    }
    
    // 获取报告信息
    public static boolean requestGetReportInfo(int component_id, String uid,
            String serno, String start_time) {
        boolean is_success = false;
        // uid, serno and start_time must all be non-empty; reported to msg_configs[42].
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(serno)
                && !TextUtils.isEmpty(start_time)) {
            Params params = APIParams.getGetReportInfoParam(uid, serno,
                    start_time);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[42]);
        }
        return is_success;
    }
    
    //激活芯片
    public static boolean requestActivateChip(int component_id, String uid,
            String mac) {
        boolean is_success = false;
        // uid and mac must both be non-empty; the reply goes to msg_configs[43], while
        // requestGetActivateStatus reports to 44.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(mac)) {
            Params params = APIParams.getActivateChipParam(uid, mac);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[43]);
        }
        return is_success;
    }
    
    //获取激活状态
    public static boolean requestGetActivateStatus(int component_id,
            String uid, String serno, String start_time) {
        boolean is_success = false;
        // Same three checks as requestGetReportInfo but a different builder and observer list,
        // msg_configs[44].
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(serno)
                && !TextUtils.isEmpty(start_time)) {
            Params params = APIParams.getGetActivateStatusParam(uid, serno,
                    start_time);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[44]);
        }
        return is_success;
    }
    
    /**
     * 积分事件
     * 
     * @param component_id
     * @param uid
     * @param event
     */
    public static boolean requestIntegralEvent(int component_id, String uid,
            String event) {
        boolean is_success = false;
        // uid and event must both be non-empty; event is sent as given.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(event)) {
            Params params = APIParams.getIntegralEventParam(uid, event);
            is_success = requestService(component_id, params,
                    MsgConfig.msg_configs[45]);
        }
        return is_success;
    }

	public static boolean requestLunchAd(int component_id,
			String size) {
		boolean is_success = false;
		// size must be non-empty and is handed to requestLunchAdParam; results go to
		// msg_configs[49].
		if (!TextUtils.isEmpty(size)) {
			Params params = APIParams.requestLunchAdParam(size);
			is_success = requestService(component_id, params,
					MsgConfig.msg_configs[49]);
		}
		return is_success;
	}

	public static boolean requestIntegralNum(int component_id,String uid) {
		boolean is_success = false;
		if (!TextUtils.isEmpty(uid)) {
			// Needs only uid; reported to msg_configs[48], next to the index 49 used by
			// requestLunchAd.
			Params params = APIParams.getIntegralNumParam(uid);
			is_success = requestService(component_id, params,
					MsgConfig.msg_configs[48]);
		}
		return is_success;
	}
	

}
