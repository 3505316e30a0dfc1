/*
 * Turns a server reply holding filter options into a map of DTO lists. getData parses the reply as
 * a JSON array, reads its first object, and converts its teacherList, gradLevelList and
 * subjectList arrays into TeacherDTO, GradeDTO and SubjectDTO lists, which it stores in the map
 * under those same three keys.
 */
package cn.com.belterix.clover.manager.dto;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业筛选条件参数
 * 
 * @see TeacherDTO
 * @see GradeDTO
 * @see SubjectDTO
 *
 */
public class TweetSiftDTO {

	public HashMap<String, Object> getData(String result) {
        HashMap<String,Object> map=new HashMap<String,Object>();
        try {
        	//生成json实例
			JSONArray joa=new JSONArray(result);
			// Only the first element of the array is read; any further elements are ignored.
			JSONObject joo=joa.optJSONObject(0);
			//取出teacherList的实例
			JSONArray teacherJoa = joo.getJSONArray("teacherList");
			//创建teacher对象的数组
			ArrayList<TeacherDTO> teacherData=new ArrayList<TeacherDTO>();
			//取出gradList的实例
			JSONArray gradeJoa = joo.getJSONArray("gradLevelList");
			//创建grade对象的数组
			ArrayList<GradeDTO> gradeData=new ArrayList<GradeDTO>();
			//取出subjectList的实例
			JSONArray subjectJoa = joo.getJSONArray("subjectList");
			//创建subject对象的数组
			ArrayList<SubjectDTO> subjectData=new ArrayList<SubjectDTO>();
			//获取三个实例的长度
			int teacherSize = teacherJoa.length();
			int gradeSize = gradeJoa.length();
			int subjectSize = subjectJoa.length();
			//遍历teacher内部的每一项
			for (int i = 0; i < teacherSize; i++) {
				TeacherDTO teacherDTO = new TeacherDTO();
				JSONObject teacherJo = teacherJoa.optJSONObject(i);
				// optString yields an empty string for a missing key, so an absent field becomes
				// an empty string, not an error.
				teacherDTO.setAuthorName(teacherJo.optString("authorName"));
				teacherDTO.setTeacherId(teacherJo.optString("teacherId"));
				teacherData.add(teacherDTO);
			}
			//遍历grade内部的每一项
			for (int j = 0; j < gradeSize; j++) {
				GradeDTO gradeDTO = new GradeDTO();
				JSONObject gradeJo = gradeJoa.optJSONObject(j);
				gradeDTO.setLevelGradeName(gradeJo.optString("levelGradeName"));
				gradeDTO.setGrade(gradeJo.optString("grade"));
				gradeDTO.setLevelId(gradeJo.optString("levelId"));
				gradeData.add(gradeDTO);
			}
			
			//遍历subject 内部的每一项
			for (int k = 0; k < subjectSize; k++) {
				SubjectDTO subjectDTO = new SubjectDTO();
				JSONObject subjectJo = subjectJoa.optJSONObject(k);
				subjectDTO.setSubjectName(subjectJo.optString("subjectName"));
				subjectDTO.setSubjectId(subjectJo.optString("subjectId"));
				subjectData.add(subjectDTO);
			}
			
			//存放到一个地图中
			map.put("teacherList", teacherData);
			map.put("gradLevelList", gradeData);
			map.put("subjectList", subjectData);
		} catch (JSONException e) {		
			// The puts come after all parsing, so a JSONException, such as one for a missing array
			// key, leaves the returned map empty.
			e.printStackTrace();
		}
		
		return map;
	}
}
