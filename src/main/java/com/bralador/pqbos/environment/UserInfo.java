/*
 * Holds the signed-in user's session data in static fields that the whole process shares: id,
 * password, Gmail id and password, the U+ and cloud flags, a validity flag, the login API result
 * and the selected departments. Departments live in two forms: a DeptInfo list and a string in
 * which commas separate entries and '$' separates fields. setDepInfo parses that string into the
 * list and also keeps the raw string, while getDepInfo rebuilds the string from the list.
 * deleteSharedPreferences removes a named preferences store and reports success as a boolean.
 */
package com.bralador.pqbos.environment;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bralador.pqandroid.application.ContextApplication;
import com.bralador.pqcore.define.DeptInfo;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.library.TypeX;

import java.io.File;
import java.util.ArrayList;

public class UserInfo
{
    /** 로그인 사용자가 선택한 부서 리스트 */
    static private ArrayList<DeptInfo>	s_alSelDepInfo		= new ArrayList<>();
    static private String               s_strUserId	        = "";
    static private String               s_strUserPwd        = "";
    /**
     * Raw department string kept as given to setDepInfo or setStrDepInfo; getDepInfo returns it
     * only when the list produces no text.
     */
    static private String               s_strDepInfo        = "";

    /** Gmail 아이디 */
    static private String s_strGmailId = "";

    /** Gmail 패스워드 */
    static private String s_strGmailPass = "";

    static private boolean s_bValidInfo 		= false;
    static private boolean s_bisUPLUS		    = false;
    static private boolean s_bisCloud		    = false;

    /** 로그인 API 결과 값 */
    private static String s_strLoginResult = "";

    /**
     * On API 24 and later the platform call does the deletion; on older versions the store is
     * cleared and then its XML file under dataDir/shared_prefs is deleted. Any exception is logged
     * and reported as true, so a failed attempt also returns true.
     */
    public static boolean deleteSharedPreferences(Context context, String sharedPreferencesName)
    {
        try
        {
            /** context 가 없으면 애플리케이션의 Activity context 사용 */
            if ( null == context )
                context = ContextApplication.getInstance().getActivityContext();

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
                return context.deleteSharedPreferences( sharedPreferencesName );
            // Clearing first empties the values held by the cached preferences object, which
            // deleting the file alone would leave in memory.
            context.getSharedPreferences( sharedPreferencesName, Context.MODE_PRIVATE )
                    .edit().clear().apply();
            File sharedPreferencesFile
                    = new File( context.getApplicationInfo().dataDir, "shared_prefs" );
            return ( new File( sharedPreferencesFile, sharedPreferencesName + ".xml" ) ).delete();
        } catch ( Exception e ) {
            Log.i( "UserInfo", "Private Already Deleted" );
            return true;
        }
    }

    /** 로그인 API 결과 값 */
    static public void setLoginResult(String strLoginResult)
    {
        s_strLoginResult = strLoginResult;
    }

    static public String getLoginResult()
    {
        return s_strLoginResult;
    }

    /** 사용자 아이디와 패스워드 유효성 */
    static public void setValidInfo(boolean bValid)
    {
        s_bValidInfo = bValid;
    }

    /** 사용자 아이디와 패스워드 유효성 */
    static public boolean getValidInfo()
    {
        return s_bValidInfo;
    }

    /** U+ 여부 */
    static public void setisUPLUS(boolean bisUPLUS)
    {
        s_bisUPLUS = bisUPLUS;
    }

    /** U+ 여부 */
    static public boolean getisUPLUS()
    {
        return s_bisUPLUS;
    }

    /** Cloud 여부 */
    static public boolean getisCloud()
    {
        return s_bisCloud;
    }

    static public void setisCloud(boolean bCloud)
    {
        s_bisCloud = bCloud;
    }

    /** DepInfo */
    static public String getStrDepInfo() { return s_strDepInfo; }

    static public void setStrDepInfo(String str) {  s_strDepInfo = str; }


    /** 사용자 아이디 */
    static public String getUserId()
    {
        return s_strUserId;
    }

    static public void setUserId( String strId )
    {
        s_strUserId = strId;
    }

    /** 사용자 패스워드 */
    static public String getUserPwd()
    {
        return s_strUserPwd;
    }

    static public void setUserPwd( String strPwd )
    {
        s_strUserPwd = strPwd;
    }

    /** 사용자가 선택한 부서코드 */
    static public String getDepInfo()
    {
        // Each entry is written as code$name$DB name$module key$DB kind, and a comma goes before
        // every entry after the first. For example, two departments give
        // "C1$N1$D1$K1$0,C2$N2$D2$K2$1".
        StringBuilder sbBuffer = new StringBuilder();

        for ( int nDep = 0; nDep < s_alSelDepInfo.size(); ++nDep )
        {
            if ( 0 < nDep )
                sbBuffer.append( "," );
            DeptInfo deptinfo = s_alSelDepInfo.get( nDep );
            sbBuffer.append( deptinfo.getDeptCode() );
            sbBuffer.append( "$" );
            sbBuffer.append( deptinfo.getDepName() );
            sbBuffer.append( "$" );
            sbBuffer.append( deptinfo.getDBName() );
            sbBuffer.append( "$" );
            sbBuffer.append( deptinfo.getModuleKey() );
            sbBuffer.append( "$" );
            sbBuffer.append( deptinfo.getDBKind() );
        }

        try
        {
            // An empty list gives an empty buffer, so the stored raw string is returned instead.
            // That string may have been set through setStrDepInfo without the list ever being
            // filled.
            if ( StringLib.isEmpty(sbBuffer.toString()) )
            {
                return s_strDepInfo;
            }

            return sbBuffer.toString();
        }
        catch ( Exception ex )
        {
            return "";
        }
    }

    /** 사용자가 선택한 부서코드 */
    static public void setDepInfo(String strDepCode) {
        // The old selection is dropped, so each call replaces the list rather than adding to it. A
        // null argument throws at split.
        s_alSelDepInfo.clear();

        String[] arrInfo = strDepCode.split(",");
        for (int nIdx = 0; nIdx < arrInfo.length; ++nIdx) {
            // The pattern "[$]" makes '$' a literal character rather than the regex end anchor.
            String arrDetailInfo[] = arrInfo[nIdx].split("[$]");

            // Entries with fewer than five fields are skipped, and fields past the fifth are
            // ignored, but the whole string is still stored below. For example, "A$B$C$D$3,X$Y"
            // adds one DeptInfo and keeps both entries in s_strDepInfo.
            if (4 < arrDetailInfo.length)
                s_alSelDepInfo.add(new DeptInfo(arrDetailInfo[0],
                        arrDetailInfo[1], arrDetailInfo[2], arrDetailInfo[3], TypeX.toInt(arrDetailInfo[4])));
        }

        s_strDepInfo = strDepCode;
    }

    /** 사용자가 선택한 부서코드 */
    static public ArrayList<DeptInfo> getDepInfoArray()
    {
        return s_alSelDepInfo;
    }

    /** 사용자가 선택한 부서코드 */
    static public void setDepInfoArray(ArrayList<DeptInfo> alInfos)
    {
        // The caller's list object itself is kept, so later changes the caller makes to it show up
        // in getDepInfo and getDepInfoArray.
        s_alSelDepInfo = alInfos;
    }

    /**
     * Gmail values are kept only in memory; nothing in this class writes them to storage.
     */
    static public void setGmailId(String strGmailId)
    {
        s_strGmailId = strGmailId;
    }

    static public String getGmailId()
    {
        return s_strGmailId;
    }

    static public void setGmailPass(String strGmailPass)
    {
        s_strGmailPass = strGmailPass;
    }

    static public String getGmailPass()
    {
        return s_strGmailPass;
    }

}
