/*
 * Integer request codes that other code passes and compares by value; the class has no behavior,
 * only constants. Every value here is different from the others (1 to 6, 10 to 31, 40, 55, 56, 60
 * to 62, 70, 100, 1001 to 1010, 10000 and 10001). A new code must stay distinct, because two
 * actions sharing a number could not be told apart where a code is matched by value.
 */
package com.bralador.pqbos.define;

/**
 * Request Code Constant 을 정의한다.
 */

public class ReqCode {
	public final static int OPEN_MODEL = 1;
	public final static int UNINSTALL_APP = 3;
	public final static int OPEN_MODEL_USERAPP = 4;
	public final static int SHOW_LOGO = 5;
	public final static int OPEN_MENU_MANAGER = 6;
	
    /**
     * Fills the gap between OPEN_MODEL (1) and UNINSTALL_APP (3) even though it is declared after
     * them.
     */
    public final static int OPEN_MAP = 2;
    
    public final static int IMAGEVIEW_SAVE = 11;
    public final static int IMAGEVIEW_FILE = 12;
    public final static int IMAGEVIEW_CAMERA = 13;
    public final static int SCANATOM_IMAGE = 14;
    
    /**
     * A separate five-digit range, well clear of the small codes and the 1001 to 1010 block.
     */
    public final static int REQUEST_SELECT_FILE = 10000;
    public final static int REQUEST_POWER_MANAGE = 10001;
	/**
	 * Starts the 1001 to 1010 block, which continues through GETBILLRSLT.
	 */
	public final static int LOCATION_GPS = 1001;
	public final static int PICK_CONTACT = 100;

	public final static int INAPPBILLING = 1002;
	public final static int KAKAOPAYMENT = 1003;
	
	public final static int SELECT_IMAGE = 1004;
	public final static int SELECT_VIDEO = 1005;
	public final static int SELECT_AUDIO = 1006;
	public final static int SELECT_THUMBNAIL = 1007;

	public final static int PGRESULT = 1008;

	public final static int GETBILLNUM = 1009;
	public final static int GETBILLRSLT = 1010;
    
	//권한
	public final static int BLUETOOTH_PAIRING = 55;
	public final static int ITTATOM_IMAGE = 56;
	public final static int PICTUREATOM_IMAGE = 70;
	/**
	 * Continues at 61 and 62 with ACCESS_MY_APP_BOOK and ACCESS_PERMISSION_FOLDER.
	 */
	public final static int ACCESS_PERMISSION = 60;

	public final static int SIGNATURE_DRAW = 17;
	public final static int GALLERY_ACTIVITY = 16;
	public final static int CAPTURE_CAMERA_ACTIVITY = 15;
	/**
	 * Sits below IMAGEVIEW_SAVE (11) numerically even though it is declared here. The values 15 to
	 * 31 run consecutively from CAPTURE_CAMERA_ACTIVITY onward.
	 */
	public final static int SIGNAL_FILE = 10;
    public final static int SMART_ATTACH = 18;
    public final static int ACTION_EXCEL = 19;
    public final static int MESSAGE_INSTALL = 20;
    public final static int MDM_INSTALL = 21;
    public final static int MDM_OPEN = 22;
    public final static int EXTERNAL_LINK = 23;
    public final static int STORE_MYROOM = 24;
    public final static int STORE_PRODUCT = 25;
    public final static int SETUP_MENU = 26;
    public final static int SETUP_APPLICATION = 27;
    public final static int STORE_MENU = 28;
    public final static int GALLERY_SELECT = 29;
    public final static int SMARTMESSENGER_IMAGE = 30;
    public final static int JSCRIPT_SCAN = 31;

    public final static int ACCESS_MY_APP_BOOK = 61;
    public final static int ACCESS_PERMISSION_FOLDER = 62;
    
    public final static int PGPAMENT = 40;
}
