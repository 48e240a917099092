/*
 * Keeps per-user and app-state values in one private SharedPreferences file named "user", and also
 * reads this app's own version from PackageManager. Each stored value has a static getter and
 * setter that share one key. The setter opens the file, puts the value and commit()s it, and the
 * getter reads it back with a fixed default when the key is absent. No instance state is held:
 * every call reopens the preferences by name, so a write is seen by any later read in the process.
 * Each getter and setter pair must agree on both key and type, because reading a key stored under
 * another type throws ClassCastException.
 */
package com.zenlara.aiyusan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class UserUtil
{
	public static String TAG = "UserUtil";
	/**
	 * Looks up this app's own package with flags 0, so only the basic PackageInfo fields are
	 * filled. getPackageInfo declares NameNotFoundException, which the broad throws clause passes
	 * on to the caller.
	 */
	public static int getVersionCode(Context context) throws Exception { 
          PackageManager packageManager = context.getPackageManager(); 
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0); 
         return packInfo.versionCode; 
    } 

    /**
     * Same lookup as getVersionCode, but returns the versionName string instead of the integer
     * code.
     */
    public static String  getVersionName(Context context) throws Exception { 
        PackageManager packageManager = context.getPackageManager(); 
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0); 
         return packInfo.versionName;
    }
    
	/**
	 * Reads the int under "pledge" that setpledge writes. It returns 0 when nothing was stored, so
	 * an unset state cannot be told apart from a stored 0.
	 */
	public static int getpledge(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getInt("pledge", 0); 
    }
    
    /**
     * commit() writes to disk synchronously on the calling thread and returns success as a
     * boolean. That result is ignored here, as in every setter in this class.
     */
    public static void setpledge(Context c,int state)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putInt("pledge",state);
    	editor.commit();
    }
    
    /**
     * Stored as an int under its own key, separate from the "pledge" state, and defaults to 0.
     */
    public static int getpledgemoney(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getInt("pledgemoney", 0); 
    }
    
    public static void setpledgemoney(Context c,int pledgemoney)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putInt("pledgemoney",pledgemoney);
    	editor.commit();
    }
    /**
     * Kept as a plain String, so whatever format the caller passes to setlastlogintime comes back
     * unchanged. An empty string means it was never set.
     */
    public static String getlastlogintime(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user",Context.MODE_PRIVATE);
    	return sp.getString("lastlogintime","");    
    }
    
    public static void setlastlogintime(Context c,String lastlogintime)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putString("lastlogintime",lastlogintime);
    	editor.commit();
    }
    
    /**
     * int under "diamond", defaulting to 0 before setdiamond is first called.
     */
    public static int getdiamond(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getInt("diamond", 0); 
    }
    
    public static void setdiamond(Context c,int diamond)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putInt("diamond",diamond);
    	editor.commit();
    }
    
    /**
     * Like the other String getters, this returns "" rather than null when the key is absent, so
     * callers should test for an empty string.
     */
    public static String getlogintype(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user",Context.MODE_PRIVATE);
    	return sp.getString("logintype","");    
    }
    
    public static void setlogintype(Context c,String type)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("logintype",type);
    	editor.commit();
    }
    
    /**
     * Read and written under the key "openid"; it defaults to "".
     */
    public static String getopenid(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user",Context.MODE_PRIVATE);
    	return sp.getString("openid","");    
    }
    
    public static void setopenid(Context c,String openid)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("openid",openid);
    	editor.commit();
    }
    
    public static String getgender(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user",Context.MODE_PRIVATE);
    	return sp.getString("gender","");    
    }
    
    public static void setgender(Context c,String gender)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putString("gender",gender);
    	editor.commit();
    }
    
    public static String geticonurl(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user",Context.MODE_PRIVATE);
    	return sp.getString("iconurl","");    
    }
    
    public static void seticonurl(Context c,String iconurl)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putString("iconurl",iconurl);
    	editor.commit();
    }
    
    /**
     * Returns "" until setaccesstoken stores a value, so an empty result means no token has been
     * saved.
     */
    public static String getaccesstoken(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user",Context.MODE_PRIVATE);
    	return sp.getString("accesstoken","");    
    }
    
    public static void setaccesstoken(Context c,String accesstoken)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putString("accesstoken",accesstoken);
    	editor.commit();
    }
    
    public static String getphone(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user",Context.MODE_PRIVATE);
    	return sp.getString("phone","");    
    }
    
    public static void setphone(Context c,String phone)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putString("phone",phone);
    	editor.commit();
    }
    
    /**
     * Returns 0 when no id has been stored.
     */
    public static int getid(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getInt("id", 0); 
    }
    
    public static void setid(Context c,int id)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putInt("id",id);
    	editor.commit();
    }
    	
    /**
     * The key "city" is separate from "LocationCity" used by getLocationCity, so the two values
     * are stored and read independently.
     */
    public static String getcity(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user",Context.MODE_PRIVATE);
    	return sp.getString("city","");    
    }
    
    public static void setcity(Context c,String city)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putString("city",city);
    	editor.commit();
    }
    
    /**
     * Keys are case-sensitive: "Province" is its own entry, distinct from "LocationProvince".
     */
    public static String getProvince(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user",Context.MODE_PRIVATE);
    	return sp.getString("Province","");    
    }
    
    public static void setProvince(Context c,String Province)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putString("Province",Province);
    	editor.commit();
    }
    
    public static void setlogin(Context c,boolean state)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putBoolean("login",state);
    	editor.commit();
    }
    
    /**
     * Defaults to false, so a fresh install reads as logged out until setlogin(c, true) is
     * committed.
     */
    public static boolean getlogin(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getBoolean("login", false);  
    }
    
    public static void setisaudittime(Context c,boolean state)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putBoolean("isaudittime",state);
    	editor.commit();
    }
    
    /**
     * Unlike "login", this flag defaults to true, so it reads true until setisaudittime stores
     * false.
     */
    public static boolean getisaudittime(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getBoolean("isaudittime", true);  
    }
    
    public static String getname(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getString("name", "");
    }
    
    public static void setname(Context c,String name)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putString("name",name);
    	editor.commit();
    }
    
    /**
     * Stored as a 32-bit float, so decimal amounts keep only float precision, about seven
     * significant digits. It defaults to 0.
     */
    public static float getbalance(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getFloat("balance",0); 
    }
    
    public static void setbalance(Context c,float balance)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putFloat("balance",balance);
    	editor.commit();
    }
    
    public static String getpayorderid(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getString("payorderid", "");
    }
    
    public static void setpayorderid(Context c,String orderid)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putString("payorderid",orderid);
    	editor.commit();
    }
    
    /**
     * paymoney is kept as a String, while pledgemoney is an int. Reading either key through a
     * getter of the other type would throw ClassCastException.
     */
    public static String getpaymoney(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getString("paymoney", "");
    }
    
    public static void setpaymoney(Context c,String paymoney)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putString("paymoney",paymoney);
    	editor.commit();
    }
    
    /**
     * Paired with setpaydatatype under the key "paydatatype", defaulting to "".
     */
    public static String getpaydatatype(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getString("paydatatype", "");
    }
    
    public static void setpaydatatype(Context c,String type)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putString("paydatatype",type);
    	editor.commit();
    }
    
    /**
     * Stored as a String, not a boolean, so callers compare its text. The default is "".
     */
    public static String getisworker(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getString("isworker", "");
    }
    
    public static void setisworker(Context c,String isworker)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putString("isworker",isworker);
    	editor.commit();
    }
    
    /**
     * The key is spelled "RegistrationID" with capitals, and setRegistrationID must use the same
     * spelling for reads to find it.
     */
    public static String getRegistrationID(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getString("RegistrationID", "");
    }
    
    public static void setRegistrationID(Context c,String registrationID)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putString("RegistrationID",registrationID);
    	editor.commit();
    }
    
    /**
     * Defaults to true, so the first read on a fresh install returns true.
     */
    public static boolean getfirstenter(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getBoolean("firstenter", true);
    }
    
    public static void setfirstenter(Context c,boolean first)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putBoolean("firstenter",false);
    	editor.commit();
    }
    
    /**
     * long under "opentime", defaulting to 0 when nothing has been stored.
     */
    public static long getopentime(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getLong("opentime", 0);
    }
    
    public static void setopentime(Context c,long opentime)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putLong("opentime",opentime);
    	editor.commit();
    }
    
    /**
     * Unlike the other String getters, the three Location* getters fall back to a fixed, non-empty
     * place name instead of "". An unset location therefore still yields a usable province, city
     * and district.
     */
    public static String getLocationProvince(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getString("LocationProvince", "江西");
    }
    
    public static void setLocationProvince(Context c,String province)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putString("LocationProvince",province);
    	editor.commit();
    }
    
    /**
     * Falls back to a fixed city name when "LocationCity" is absent; it is set independently of
     * the province and district.
     */
    public static String getLocationCity(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getString("LocationCity", "赣州");
    }
    
    public static void setLocationCity(Context c,String city)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putString("LocationCity",city);
    	editor.commit();
    }
    
    /**
     * Falls back to a fixed district name when "LocationDistrict" has never been written.
     */
    public static String getLocationDistrict(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getString("LocationDistrict", "章贡");
    }
    
    public static void setLocationDistrict(Context c,String district)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putString("LocationDistrict",district);
    	editor.commit();
    }
    
    /**
     * The three LuckMall values use separate keys, and each is "" until its own setter runs.
     */
    public static String getLuckMallName(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getString("LuckMallName", "");
    }
    
    /**
     * Each LuckMall setter commits on its own, so a reader running between calls to the name,
     * phone and address setters can see only some of them updated.
     */
    public static void setLuckMallName(Context c,String name)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putString("LuckMallName",name);
    	editor.commit();
    }
    
    public static String getLuckMallPhone(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getString("LuckMallPhone", "");
    }
    
    public static void setLuckMallPhone(Context c,String phone)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        
        editor.putString("LuckMallPhone",phone);
    	editor.commit();
    }
    
    public static String getLuckMallAddr(Context c)
    {
    	SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
    	return sp.getString("LuckMallAddr", "");
    }
    
    /**
     * Writes the address under "LuckMallAddr", the same key getLuckMallAddr reads.
     */
    public static void setLuckMallAddr(Context c,String addr)
    {
        SharedPreferences sp = c.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("LuckMallAddr",addr);
    	editor.commit();
    }
}
