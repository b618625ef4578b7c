package cn.ixbenix.instrument.bluetooth.common.util;

/**
 * One entry of the version server's version.json list, filled by Gson from the fields
 * packageName, versionCode, version, url; errMsg is set when the check itself failed.
 */
public class VersionInfo {
	private String packageName;
	private int versionCode;
	private String version;
	private String url;
	private String errMsg;

	public String getPackageName() {
		return packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
