package com.pelderen.util;

import android.os.Environment;

import java.io.File;

/**
 * 此处存放常用的字符串常量，以及配置数据
 *
 */
public class Consts {

	/** 服务器上的版本信息 */
	public final static String UPLOAD_APK_URL = "http://www.vendor.example/templet/default/MobileVersionUpdate.jsp";

	/** 自动登录 */
	public final static String AUTO_LOGIN = "auto_login";

	/** 保存的用户名 */
	public final static String USER_NAME = "user_name";

	/** 保存的密码 */
	public final static String PASS_WORD = "pass_word";

	/** 记住密码标志,ture记住密码，false不记住密码 */
	public final static String REMEBER_PASSWORD = "remenber_password";
	
	/** 服务器地址 */
	public final static String	SERVER_ADD = "server_add";
	
	/** 服务器端口号 */
	public final static String SERVER_PORT = "server_port";
	
	/** 新版本apk的临时文件路径 */
	public final static String NEW_VERSION_APK_TEMP_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "hjsjtmp";
	/** 新版本apk的临时文件名 */
	public final static String NEW_VERSION_APK_TEMP_FILE = "upgrade.apk";
	/** 首次使用程序的掩饰页跳转的页面URL */
	public final static String FEATURES_URL = "file:///android_asset/features.html";

	/** 设置风格 */
	public final static String SETTING_STYLE_KEY = "setting_style_key";
	
	/** 设置风格标志,ture定制，false不定制 */
	public final static String SETTING_IS_STYLE_KEY = "setting_is_style_key";
	
	/** 设置风格状态，只存0、1状态,0为不定制，1为定制 */
	public final static String SETTING_STYLE_KEY_FLAG = "setting_style_flag";
	
	
	/** 背景图片 */
	public final static String BACKGROUND_IMAGE_KEY = "background_image_key";

	/** 背景 */
	public final static String BACKGROUND = "background_";

	/** 背景_自定义索引 */
	public final static String BACKGROUND_CUSTOM_INDEX = "background_custom_index";
	
	
	/** 是否允许横屏显示 */
	public final static String IS_ALLOW_LANDSCAPE_KEY = "is_allow_landscape_key";
	
	/*
	 * 手机主页菜单
	 */
	/** 功能id */
	public final static String MAIN_MENU_ID_KEY = "id";
	
	/** 菜单显示按钮的标签 */
	public final static String MAIN_MENU_TITLE_KEY = "title";
	/** 菜单显示按钮的标签 */
	public final static String MAIN_MENU_TITLE_ZH_KEY = "title_zh";

	/** 菜单显示按钮的图标 */
	public final static String MAIN_MENU_ICON_KEY = "icon";

	/** 菜单显示按钮的执行的交易号 */
	public final static String MAIN_MENU_TRAN_ID_KEY = "tran_id";

	/** 执行动作的交易的Flag */
	public final static String MAIN_MENU_ACTION_KEY = "action";
	
	/** 模块id */
	public final static String MAIN_MENU_MOD_ID_KEY = "mod_id";
	
	/** 功能id */
	public final static String MAIN_MENU_FUNC_ID_KEY = "func_id";

	/** 是否显示菜单，1显示，0隐藏 */
	public final static String MAIN_MENU_HIDE_KEY = "hide";
	
	/** 唯一 */
	public final static String UNIQUE = "unique";
}
