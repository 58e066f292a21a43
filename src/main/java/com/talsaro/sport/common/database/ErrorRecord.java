/*
 * Builds the JSON for one error log row: a header with the calling method's class and time, plus
 * either an exception's stack frames or a detail object of key/value pairs. Both constructors set
 * timestamp before calling buildHeader(), so the header time matches getTimestamp().
 */
package com.talsaro.sport.common.database;

import com.talsaro.sport.common.utils.StringUtils;
import com.talsaro.sport.common.utils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorRecord {

	private JSONObject json;
	private long timestamp;

	ErrorRecord(Exception e){

		timestamp = TimeUtils.currentTimeMillis();

		json = buildHeader();

		JSONArray trace = new JSONArray();

		for(StackTraceElement element : e.getStackTrace()){
			// Each frame becomes a string such as Foo.java:42,com.example.Foo:bar.
			String trace_line = StringUtils.concat(element.getFileName(),':',element.getLineNumber(),',',element.getClassName() ,':',element.getMethodName());
			trace.put(trace_line);
		}

		try {
			json.put("exception_trace",trace);
		}catch (JSONException e1){
			e1.printStackTrace();
		}

	}

	ErrorRecord( Object... args){

		timestamp = TimeUtils.currentTimeMillis();

		json = buildHeader();

		JSONObject detail = new JSONObject();
		// Arguments pair up as key then value, and a trailing odd argument is dropped, so ("uid",
		// 5, "x") gives {"uid":5}.
		for(int i=0;i + 1 < args.length;i += 2){
			String key = args[i].toString();
			try {
				detail.put(key,args[i+1]);
			}catch (JSONException e1){
				e1.printStackTrace();
			}
		}

		try {
			json.put("detail",detail);
		}catch (JSONException e2){
			e2.printStackTrace();
		}

	}




	public JSONObject getJson(){
		return json;
	}


	private JSONObject buildHeader(){

		JSONObject header = new JSONObject();

		try {

			header.put("class",callerName());
			header.put("time",timestamp);

		}catch (JSONException e){
			e.printStackTrace();
		}
		return header;

	}

	private String callerName(){

		Throwable stack = new Exception();
		StackTraceElement[] trace = stack.getStackTrace();

		if(trace != null && trace.length > 4){

			// When the record is built through ErrorLogger, frame 4 skips callerName, buildHeader,
			// the constructor and the ErrorLogger method, landing on that method's caller;
			// com.example.Foo with method bar becomes Foo.bar.
			StackTraceElement element = trace[4];
			String class_name = element.getClassName();
			int firstIndex = class_name.lastIndexOf('.');
			if(firstIndex > 0){
				class_name = class_name.substring(firstIndex+1);
			}
			return StringUtils.concat(class_name,'.',element.getMethodName());

		}

		return "";
	}

	public long getTimestamp(){
		return timestamp;
	}

}
