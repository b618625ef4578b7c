/*
 * Looks up whether a package is installed and fetches a remote JSON list of version records to
 * find the one for a given package. checkVersion opens the URL, reads the whole body through
 * inputStream2String, parses it with Gson into a list held in a static field, and returns the
 * first record whose package name matches. Any failure on that path becomes a record carrying only
 * an error message, so callers tell "no entry", "error" and "found" apart by null, errMsg or a
 * filled record.
 */
package cn.ixbenix.instrument.bluetooth.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class  VersionUtil {
	
	/** Where the version list is read; the system property version.url points it elsewhere. */
	static String versionListUrl="https://versions.example/app-info/version.json";
	static String fileName="version.json";
	
	/**
	 * Replaced on every checkVersion call and shared by all callers; it is not guarded against
	 * concurrent calls.
	 */
	static List<VersionInfo> versionInfoList;
	
	/**
	 * 检查指定的APP是否安装
	 * @param context 应用上下文
	 * @param packageName 相关应用包名
	 * @return 相关应用是否安装
	 */
	public static boolean checkAPP(Context context,String packageName){

        // Null or empty names short-circuit to false without asking the package manager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // The flag also lets the lookup find packages that were uninstalled but kept their
            // data, which then count as installed.
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
	}

	/**
	 * Does blocking network I/O on the calling thread, so it has to run off the main thread.
	 */
	public static VersionInfo checkVersion(Context context,String packageName){
           
            InputStream instream = null;
            try {
                URL url = new URL(System.getProperty("version.url", versionListUrl));
                URLConnection conn = url.openConnection();

                instream = conn.getInputStream();

                String fileString=inputStream2String(instream);

                Gson gs=new Gson();


                // The anonymous TypeToken subclass keeps the generic element type, which a plain
                // ArrayList.class would lose.
                Type lstType=new TypeToken<ArrayList<VersionInfo>>(){}.getType();

                // An empty body makes fromJson return null, so the iterator call below throws and
                // the catch turns it into an error record.
                versionInfoList=gs.fromJson(fileString,lstType);

                Iterator<VersionInfo> it = versionInfoList.iterator();
                while(it.hasNext()){
                    VersionInfo info = it.next();
                    // Match ignores case, and the first matching entry in list order wins.
                    if(info.getPackageName().equalsIgnoreCase(packageName)){
                        return info;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                // toString is never null, unlike the message of, say, a NullPointerException.
                Log.i("Version",e.toString());
                VersionInfo info=new VersionInfo();
                info.setErrMsg(e.toString());
                return info;

            }finally {
                if(instream!=null){
                    try {
                        instream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        // Reached only when the list parsed but no entry matched the package.
        return null;
    }

	/**
	 * Reads in 4096-byte chunks until end of stream and decodes with the platform default charset;
	 * the caller owns and closes the stream.
	 */
	public static String inputStream2String(InputStream in) throws IOException {
		// The bytes are decoded once at the end, so a character split between two reads stays whole.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		return out.toString();
	}

}
