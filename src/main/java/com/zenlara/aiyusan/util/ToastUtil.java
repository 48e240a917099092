/*
 * Shows long toasts and, for AMap SDK error codes, turns each code into a Chinese message,
 * displays it and writes a boxed report to logcat. showerror maps each known code to a message by
 * throwing an AMapException and catching it in the same method, so the toast and logError both
 * read the text from getMessage(). Unknown codes fall through to a generic message with the number
 * appended. logError builds its report from the 80-character LINE made in the static block and
 * sends each line through print, which logs at info level under TAG.
 */
package com.zenlara.aiyusan.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;

public class ToastUtil {
	
    public static final String TAG = "AMAP_ERROR";
    /**
     * Built once in the static initializer as LENGTH copies of LINE_CHAR, which gives 80 '='
     * characters. It is used as the top and bottom rule of each logged report.
     */
    static String LINE;
    final static String BOARD_CHAR = "|";
    final static String LINE_CHAR = "=";
    /**
     * Total width of a boxed line in printLog, borders included, so content gets LENGTH - 2 = 78
     * characters.
     */
    final static int LENGTH = 80;

    static {
        // Runs once at class load, before any method can read LINE.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            sb.append(LINE_CHAR);
        }
        LINE = sb.toString();
    }

    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread, so callers on
     * background threads must post to it first.
     */
    public static void show(Context context, String msg){
    	Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Toast.makeText treats this int as a string resource id, not as a number to print. A value
     * that is not a valid resource id makes it throw Resources.NotFoundException.
     */
    public static void show(Context context, int msg){
    	Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
    
	/**
	 * Example: error 1002 throws with its key message, and the catch shows that text and logs it
	 * with code 1002. Error 42 matches no branch, so the toast shows the generic query-failed text
	 * followed by 42, and the log gets that text with code 42.
	 */
	public static void showerror(Context context, int error) {
		try {
		if (error == 2100) {
				throw new AMapException("找不到对应的userid信息,请检查您提供的userid是否存在");
		} else if (error == 2101) {
				throw new AMapException("App key未开通“附近”功能,请注册附近KEY");
		} else if (error == 4000) {
				throw new AMapException("短串分享认证失败");
		} else if (error == 4001) {
				throw new AMapException("短串请求失败");
		} else if (error == 1001) {
				throw new AMapException("用户签名未通过");
		} else if (error == 1002) {
				throw new AMapException("用户key不正确或过期");
		} else if (error == 1003) {
				throw new AMapException("请求服务不存在");
		} else if (error == 1004) {
				throw new AMapException("访问已超出日访问量");
		} else if (error == 1005) {
				throw new AMapException("用户访问过于频繁");
		} else if (error == 1006) {
				throw new AMapException("用户IP无效");
		} else if (error == 1007) {
				throw new AMapException("用户域名无效");
		} else if (error == 1008) {
				throw new AMapException("用户MD5安全码未通过");
		} else if (error == 1009) {
				throw new AMapException("请求key与绑定平台不符");
		} else if (error == 1010) {
				throw new AMapException("IP访问超限");
		} else if (error == 1011) {
				throw new AMapException("服务不支持https请求");
		} else if (error == 1012) {
				throw new AMapException("权限不足，服务请求被拒绝");
		} else if (error == 1013) {
				throw new AMapException("开发者删除了key，key被删除后无法正常使用");
		} else if (error == 1806) {
				throw new AMapException("http或socket连接失败 - ConnectionException");
		} else if (error == 1100) {
				throw new AMapException("请求服务响应错误");
		} else if (error == 1101) {
				throw new AMapException("引擎返回数据异常");
		} else if (error == 1102) {
				throw new AMapException("服务端请求链接超时");
		} else if (error == 1103) {
				throw new AMapException("读取服务结果超时");
		} else if (error == 1200) {
				throw new AMapException("请求参数非法");
		} else if (error == 1201) {
				throw new AMapException("缺少必填参数");
		} else if (error == 1202) {
				throw new AMapException("请求协议非法");
		} else if (error == 1203 ) {
				throw new AMapException("其他未知错误");
		} else if (error == 1800) {
				throw new AMapException("没有对应的错误");
		} else if (error == 1801) {
				throw new AMapException("协议解析错误 - ProtocolException");
		} else if (error == 1802) {
				throw new AMapException("socket 连接超时 - SocketTimeoutException");
		} else if (error == 1803) {
				throw new AMapException("url异常 - MalformedURLException");
		} else if (error == 1804) {
				throw new AMapException("未知主机 - UnKnowHostException");
		} else if (error == 1900) {
				throw new AMapException("未知错误");
		} else if (error == 1901) {
				throw new AMapException("无效的参数 - IllegalArgumentException");
		} else if (error == 1902) {
				throw new AMapException("IO 操作异常 - IOException");
		} else if (error == 1903) {
				throw new AMapException("空指针异常 - NullPointException");
		} else if (error == 2000) {
				throw new AMapException("tableID格式不正确不存在");
		} else if (error == 2001) {
				throw new AMapException("ID不存在");
		} else if (error == 2002) {
				throw new AMapException("服务器维护中");
		} else if (error == 2003) {
				throw new AMapException("key对应的tableID不存在");
		} else if (error == 2200) {
				throw new AMapException("已开启自动上传");
		} else if (error == 2201) {
				throw new AMapException("USERID非法");
		} else if (error == 2202) {
				throw new AMapException("NearbyInfo对象为空");
		} else if (error == 2203) {
				throw new AMapException("两次单次上传的间隔低于7秒");
		} else if (error == 2204) {
				throw new AMapException("Point为空，或与前次上传的相同");
		} else if (error == 3000) {
				throw new AMapException("规划点（包括起点、终点、途经点）不在中国陆地范围内");
		} else if (error == 3001) {
				throw new AMapException("规划点（起点、终点、途经点）附近搜不到路");
		} else if (error == 3002) {
				throw new AMapException("路线计算失败，通常是由于道路连通关系导致");
		} else if (error == 3003) {
				throw new AMapException("起点终点距离过长");
		}else{
	    	Toast.makeText(context, "查询失败：" + error, Toast.LENGTH_LONG).show();
	        logError("查询失败", error);
		}
      } catch (Exception e) {
        	Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            logError(e.getMessage(), error);
        }
	}

	/**
	 * Each print call makes one separate Log.i entry, so other log output can land between the
	 * report's lines. The message is printed as-is, without borders or wrapping.
	 */
	private static void logError(String errormsg, int errorcode) {
        print(LINE);
        print("                                   错误信息                                     ");
        print(LINE);
        print(errormsg);
        print("错误码: " + errorcode);
        print("                                                                               ");
        print("如果需要更多信息，请根据错误码到以下地址进行查询");
        print("  http://lbs.amap.com/api/android-sdk/guide/map-tools/error-code/");
        print("如若仍无法解决问题，请将全部log信息提交到工单系统，多谢合作");
        print(LINE);
    }

    /**
     * Pads log with spaces between two '|' borders to exactly LENGTH characters. A 10-character
     * string gives '|' + 10 chars + 68 spaces + '|'. Strings of 78 characters or more take the
     * else branch: the first 78 become one bordered line and the remainder recurses. A
     * 100-character string therefore prints 78 characters, then 22 padded. A string of exactly 78
     * is followed by an all-space bordered line, because its remainder is empty. A null log throws
     * NullPointerException at length().
     */
    private static void printLog(String log) {
        if (log.length() < LENGTH - 2) {
            StringBuilder sb = new StringBuilder();
            sb.append(BOARD_CHAR).append(log);
            int length = log.length();
            for (int i = 0; i < LENGTH - 2 - length; i++) {
                sb.append(" ");
            }
            sb.append(BOARD_CHAR);

            print(sb.toString());
        } else {

            String newStr = log.substring(0, LENGTH - 2);
            newStr = BOARD_CHAR + newStr + BOARD_CHAR;
            print(newStr);
            String next = log.substring(LENGTH - 2);
            printLog(next);
        }

    }

    private static void print(String msg) {
        Log.i(TAG, msg);
    }
	
}
