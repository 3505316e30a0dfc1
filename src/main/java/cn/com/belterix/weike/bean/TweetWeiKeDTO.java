/*
 * Turns a JSON array of course groups into TweetWeiKeDTO objects, each holding the group's course
 * name and its lessons, which Gson builds as WeiKeDTO. The first malformed group or lesson stops
 * the parse, and only the groups finished before it are returned.
 */
package cn.com.belterix.weike.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TweetWeiKeDTO
{
	/**
	 * Holds the group's "courseName" value, or null when the group has no such key.
	 */
	public String firstLetter;
	public String id;
	public ArrayList<WeiKeDTO> datas = null;
	public static ArrayList<TweetWeiKeDTO> getData(String result)
	{
		ArrayList<TweetWeiKeDTO> weiKeData = new ArrayList<TweetWeiKeDTO>();
		try
		{
			JSONArray parentJOA = new JSONArray(result);
			int parentSize = parentJOA.length();
			if (parentSize <= 0)
			{
				weiKeData = new ArrayList<TweetWeiKeDTO>();
			}
			else
			{
				for (int i = 0; i < parentSize; i++)
				{
					TweetWeiKeDTO tweetWeiKeDTO = new TweetWeiKeDTO();
					ArrayList<WeiKeDTO> data = new ArrayList<WeiKeDTO>();
					JSONObject childJO = new JSONObject(parentJOA.optString(i));
					JSONArray childJOA = childJO.optJSONArray("resList");
					if (childJO.has("courseName"))
					{
						tweetWeiKeDTO.firstLetter = childJO.getString("courseName");
					}
					// A group without "resList" makes childJOA null and is kept with an
					// empty lesson list.
					int childSize = childJOA == null ? 0 : childJOA.length();
					for (int j = 0; j < childSize; j++)
					{
						WeiKeDTO weiKeDTO = new WeiKeDTO();
						// Each lesson is reparsed as a JSONObject before Gson reads its text, so a
						// lesson that is not a JSON object raises JSONException here.
						JSONObject weiKeJO = new JSONObject(childJOA.optString(j));
						String weiKeJOStr = weiKeJO.toString();
						Gson gson = new Gson();
						weiKeDTO = gson.fromJson(weiKeJOStr, WeiKeDTO.class);
						data.add(weiKeDTO);
					}
					tweetWeiKeDTO.datas = data;
					weiKeData.add(tweetWeiKeDTO);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return weiKeData;
	}
}
