// Stand-in for the Alipay SDK's result parser (Alipay cannot be had here): splits the string PayTask.pay
// returns, "resultStatus={..};memo={..};result={..}", into resultStatus ("9000" paid, "8000" in process,
// "6001" cancelled) and result (the text sent on to the server).
package com.alipay.sdk.app;

public class PayResult {

	public String resultStatus;
	public String result;

	public PayResult(String raw) {
		resultStatus = field(raw, "resultStatus");
		result = field(raw, "result");
	}

	/** key={value}，value止于"};"或最后一个"}" */
	private static String field(String raw, String key) {
		String prefix = key + "={";
		int start = raw.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = raw.indexOf("};", start);
		return raw.substring(start, end < 0 ? raw.lastIndexOf('}') : end);
	}
}
