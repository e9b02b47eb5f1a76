package au.com.solrotix.nowapps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils{

	//region JSON================================================================

	/**
	 * Null when the data is not a JSON object. Whole numbers come back as Integer (Long when they
	 * do not fit), numbers with a point or exponent as Double, JSON null as null.
	 */
	public static JsonObject jsonToMap(byte[] data){
		return jsonToMap(new String(data, StandardCharsets.UTF_8));
	}

	public static JsonObject jsonToMap(String string){
		try{
			return toJsonObject(new JSONObject(string));
		} catch(JSONException e){
			return null;
		}
	}

	/**
	 * Null when the data is not a JSON array.
	 */
	public static JsonArray jsonToArray(byte[] data){
		try{
			return toJsonArray(new JSONArray(new String(data, StandardCharsets.UTF_8)));
		} catch(JSONException e){
			return null;
		}
	}

	private static JsonObject toJsonObject(JSONObject object) throws JSONException{
		JsonObject result = new JsonObject();
		for(Iterator<String> keys = object.keys(); keys.hasNext(); ){
			String key = keys.next();
			result.put(key, toJava(object.get(key)));
		}
		return result;
	}

	private static JsonArray<Object> toJsonArray(JSONArray array) throws JSONException{
		JsonArray<Object> result = new JsonArray<Object>();
		for(int i = 0; i < array.length(); i++){
			result.add(toJava(array.get(i)));
		}
		return result;
	}

	private static Object toJava(Object value) throws JSONException{
		if(value instanceof JSONObject) return toJsonObject((JSONObject) value);
		if(value instanceof JSONArray) return toJsonArray((JSONArray) value);
		if(value == JSONObject.NULL) return null;
		return value;
	}
	//endregion

	//region dates and times======================================================

	/**
	 * False when either date is null. Compared in the default time zone.
	 */
	public static boolean isSameDay(Date date1, Date date2){
		if(date1 == null || date2 == null) return false;
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTime(date1);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(date2);
		return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Time of day such as "7:40PM"; "" for a null date. Callers set the case.
	 */
	public static String time(Date date){
		if(date == null) return "";
		return new SimpleDateFormat("h:mma").format(date);
	}

	/**
	 * Time left until the date, such as "2d 4h", "4h 10m" or "10m"; null when the date is null or
	 * not in the future.
	 */
	public static String upcomingTime(Date date){
		if(date == null) return null;
		long millis = date.getTime() - System.currentTimeMillis();
		if(millis <= 0) return null;
		long minutes = millis / 60000;
		long hours = minutes / 60;
		long days = hours / 24;
		if(days > 0) return String.format("%dd %dh", days, hours % 24);
		if(hours > 0) return String.format("%dh %dm", hours, minutes % 60);
		return String.format("%dm", minutes);
	}

	/**
	 * Time since the date, such as "now", "5m ago", "3h ago" or "2d ago"; "" for a null date.
	 */
	public static String elapsedTime(Date date){
		if(date == null) return "";
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if(minutes < 1) return "now";
		if(minutes < 60) return String.format("%dm ago", minutes);
		if(minutes < 24 * 60) return String.format("%dh ago", minutes / 60);
		return String.format("%dd ago", minutes / (24 * 60));
	}
	//endregion

	//region colours==============================================================

	public static int liveTextColor(){
		return Color.parseColor("#cc6000");
	}

	public static int winTextColour(){
		return Color.parseColor("#222222");
	}

	public static int lossDrawTextColour(){
		return Color.parseColor("#999999");
	}

	/**
	 * The colour with its alpha set to the given percentage (0 to 100).
	 */
	public static int colorWithAlpha(int color, int alphaPercent){
		return Color.argb(alphaPercent * 255 / 100, Color.red(color), Color.green(color), Color.blue(color));
	}
	//endregion

	//region text=================================================================

	/**
	 * The suffix only: 1 gives "st", 2 "nd", 3 "rd", 11 to 13 and the rest "th".
	 */
	public static String getOrdinalStringFromInteger(int number){
		int lastTwo = Math.abs(number) % 100;
		if(lastTwo >= 11 && lastTwo <= 13) return "th";
		switch(lastTwo % 10){
			case 1: return "st";
			case 2: return "nd";
			case 3: return "rd";
			default: return "th";
		}
	}

	/**
	 * Trimmed, or null when the input is null or blank.
	 */
	public static String getStringCleanedWithNullCheck(String input){
		if(input == null) return null;
		input = input.trim();
		return input.length() == 0 ? null : input;
	}
	//endregion

	//region drawing==============================================================

	/**
	 * Draws the results ("W", "L", "D") left to right across the rect, each as a coloured circle
	 * with its letter in textSize pixels. Any other entry, such as a blank, leaves its slot empty.
	 */
	public static void renderStreak(String[] streak, Rect rect, int textSize, Canvas canvas){
		if(streak.length == 0) return;
		float slotWidth = (float) rect.width() / streak.length;
		float radius = Math.min(slotWidth, rect.height()) / 2 - 1;
		Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
		for(int i = 0; i < streak.length; i++){
			String result = streak[i] == null ? "" : streak[i].trim().toUpperCase();
			int color;
			if(result.equals("W")) color = Color.parseColor("#2e9e3e");
			else if(result.equals("L")) color = Color.parseColor("#d80a0a");
			else if(result.equals("D")) color = Color.parseColor("#888888");
			else continue;
			float cx = rect.left + slotWidth * i + slotWidth / 2;
			float cy = rect.exactCenterY();
			circlePaint.setColor(color);
			canvas.drawCircle(cx, cy, radius, circlePaint);
			canvas.drawText(result, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
	}
	//endregion

	//region lists================================================================

	/**
	 * Removes the entries at the given indexes, highest first so the lower ones stay valid.
	 */
	public static void removeObjectsAtIndexes(List<?> list, Set<Integer> indexes){
		List<Integer> sorted = new ArrayList<Integer>(indexes);
		Collections.sort(sorted, Collections.reverseOrder());
		for(int index : sorted){
			list.remove(index);
		}
	}
	//endregion
}
