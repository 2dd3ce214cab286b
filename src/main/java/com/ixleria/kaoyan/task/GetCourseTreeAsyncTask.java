/*
 * Fetches the course tree of one stage and flattens it into a list of CourseNodeEntity in
 * depth-first order: each chapter (level 1) is followed by its units (level 2), and each unit by
 * its courses (level 3). The nodes also carry parent and child links, so the flat list holds the
 * order and the links hold the tree. Only the first chapter, its first unit and that unit's first
 * course are marked expanded. Every node gets the stageId and subjectId passed to the constructor.
 * The request starts from the constructor and shows the loading dialog, so the context must be a
 * FragmentActivity.
 */
package com.ixleria.kaoyan.task;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.entity.CourseNodeEntity;
import com.ixleria.kaoyan.utils.BuildBaseParams;
import com.ixleria.kaoyan.utils.BuildHeaderParams;
import com.ixleria.kaoyan.utils.LogUtil;
import com.ixleria.kaoyan.utils.ServerAddress;
import com.ixleria.kaoyan.utils.UrlHelper;
import com.ixleria.kaoyan.utils.ConstantsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCourseTreeAsyncTask extends BaseAsyncTask {

    private String sid;

    private String stageId;
    private String subjectId;

    /**
     * Parameter order differs from field order: subjectId comes before sid.
     */
    public GetCourseTreeAsyncTask( Context context, String subjectId, String sid, String stageId, AsyncTaskCallBack callBack) {
        super(context, callBack);
        this.sid = sid;
        this.subjectId = subjectId;
        this.stageId = stageId;
        startRequest();
    }

    public void startRequest() {
        sendRequest();
    }

    private void sendRequest() {
        // The cast runs outside showLoadingDialog's try, so a non-FragmentActivity context throws
        // ClassCastException out of the constructor.
        this.showLoadingDialog((FragmentActivity) context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", UrlHelper.getInstance().getAppId());
        params.put("sid", sid);
        // The stage id is sent under the key nodeId; subjectId is never sent and is only set on
        // the parsed nodes.
        params.put("nodeId", stageId);

        // The sign covers app_id, sid and nodeId and is added last, so it does not cover itself.
        params.put("sign", BuildBaseParams.getSign(params));
        BuildHeaderParams.addHeaderMap(context, finalHttp);
        finalHttp.post(ServerAddress.GETCOURSETREEBYSTAGEID, BuildBaseParams.getAjaxParams(params), new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Network failures reach the callback before the dialog closes and the toast
                // appears.
                callBack.onAsyncTaskFailure(t, errorNo, strMsg);
                dismissLoadingDialog();
                Toast.makeText(context, R.string.neterror, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    String result = t.toString();
                    // An empty body ends with no callback; the finally block still closes the
                    // dialog.
                    if (result.equals("")) {
                        return;
                    }
                    LogUtil.i(result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    JSONObject obj = jsonObject.optJSONObject("obj");
                    // Code 0 with a missing obj calls no callback; only the dialog is dismissed.
                    if (code == 0) {
                        if (obj != null) {
                            JSONArray chaptersArray = obj.optJSONArray("chapters");
                            List<CourseNodeEntity> list = new ArrayList<CourseNodeEntity>();
                            // The null check sits in the loop condition, so a missing chapters
                            // array delivers an empty list instead of failing.
                            for (int i = 0; chaptersArray != null && i < chaptersArray.length(); i++) {
                                // A direct cast: an element that is not an object throws, goes to
                                // the failure callback, and the chapters parsed so far are
                                // dropped.
                                JSONObject tempObject = (JSONObject) chaptersArray.get(i);
                                String isNew = tempObject.optString("isNew");
                                String name = tempObject.optString("name");
                                String nodeId = tempObject.optString("nodeId");
                                String type = tempObject.optString("type");
                                // Only chapters read teacher; units and courses keep whatever
                                // CourseNodeEntity holds by default.
                                String teacher = tempObject.optString("teacher");
                                CourseNodeEntity chapter_nodeEnity = new CourseNodeEntity();
                                chapter_nodeEnity.setLevel(1);
                                chapter_nodeEnity.setIsNew(isNew);
                                chapter_nodeEnity.setName(name);
                                chapter_nodeEnity.setNodeId(nodeId);
                                chapter_nodeEnity.setType(type);
                                chapter_nodeEnity.setStageId(stageId);
                                chapter_nodeEnity.setSubjectId(subjectId);
                                chapter_nodeEnity.setTeacher(teacher);
                                // Only index 0 is expanded, e.g. with chapters A and B only A
                                // starts open.
                                if (i == 0)
                                    chapter_nodeEnity.isExpand = true;
                                // The chapter is added before its units, so chapter A with unit A1
                                // (courses c1, c2) and unit A2 gives A, A1, c1, c2, A2.
                                list.add(chapter_nodeEnity);

                                JSONArray unitArray = tempObject.optJSONArray("children");
                                if (unitArray != null) {
                                    for (int j = 0; j < unitArray.length(); j++) {
                                        // optJSONObject returns null for a non-object element;
                                        // reading from it then throws NullPointerException, which
                                        // ends as a failure callback.
                                        JSONObject optJSONObject = unitArray.optJSONObject(j);
                                        String unit_isNew = optJSONObject.optString("isNew");
                                        String unit_name = optJSONObject.optString("name");
                                        String unit_nodeId = optJSONObject.optString("nodeId");
                                        String unit_type = optJSONObject.optString("type");
                                        CourseNodeEntity unit_NodeEnity = new CourseNodeEntity();
                                        unit_NodeEnity.setLevel(2);
                                        // Links are set both ways, so a unit reaches its chapter
                                        // and the chapter lists its units in response order.
                                        unit_NodeEnity.setParent(chapter_nodeEnity);
                                        chapter_nodeEnity.getChildren().add(unit_NodeEnity);
                                        unit_NodeEnity.setIsNew(unit_isNew);
                                        unit_NodeEnity.setName(unit_name);
                                        unit_NodeEnity.setNodeId(unit_nodeId);
                                        unit_NodeEnity.setType(unit_type);
                                        unit_NodeEnity.setStageId(stageId);
                                        unit_NodeEnity.setSubjectId(subjectId);
                                        // Needs both indices at zero, so only the first unit of
                                        // the first chapter opens.
                                        if (i == 0 && j == 0)
                                            unit_NodeEnity.isExpand = true;

                                        list.add(unit_NodeEnity);

                                        // Courses sit in the unit's own "children" array, the same
                                        // key that holds units under a chapter.
                                        JSONArray courseArray = optJSONObject.optJSONArray("children");
                                        if (courseArray != null) {
                                            for (int k = 0; k < courseArray.length(); k++) {
                                                JSONObject courseObject = courseArray.optJSONObject(k);
                                                // Only the course level reads cwCode, isFree and
                                                // videoId.
                                                String course_cwCode = courseObject.optString("cwCode");
                                                String course_isFree = courseObject.optString("isFree");
                                                String course_isNew = courseObject.optString("isNew");
                                                String course_name = courseObject.optString("name");
                                                String course_nodeId = courseObject.optString("nodeId");
                                                String course_videoId = courseObject.optString("videoId");
                                                String course_type = courseObject.optString("type");
                                                CourseNodeEntity course_NodeEnity = new CourseNodeEntity();
                                                course_NodeEnity.setLevel(3);
                                                // Each course is linked to its unit both ways, like
                                                // units to chapters.
                                                course_NodeEnity.setParent(unit_NodeEnity);
                                                unit_NodeEnity.getChildren().add(course_NodeEnity);
                                                course_NodeEnity.setCwCode(course_cwCode);
                                                course_NodeEnity.setIsFree(course_isFree);
                                                course_NodeEnity.setIsNew(course_isNew);
                                                course_NodeEnity.setName(course_name);
                                                course_NodeEnity.setNodeId(course_nodeId);
                                                course_NodeEnity.setVideoId(course_videoId);
                                                course_NodeEnity.setType(course_type);
                                                course_NodeEnity.setStageId(stageId);
                                                course_NodeEnity.setSubjectId(subjectId);
                                                // All three indices must be zero, so at most one
                                                // course is marked expanded.
                                                if (i == 0 && j == 0 && k == 0)
                                                    course_NodeEnity.isExpand = true;
                                                list.add(course_NodeEnity);
                                            }
                                        }
                                    }
                                }
                            }
                            // The callback gets the whole list once, after every chapter is
                            // parsed; no partial list is ever delivered.
                            callBack.onAsyncTaskSucces(list);

                        }
                    } else if (code == ConstantsUtils.CODE_SID_INVALID) {
                        // An invalid sid is reported with a null throwable and message, leaving
                        // the code as the only detail.
                        callBack.onAsyncTaskFailure(null, code, null);
                    } else {
                        // Other codes show a generic toast and call no callback.
                        Toast.makeText(context, R.string.service_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Covers JSON errors and exceptions thrown by the success callback, with
                    // errorNo 0.
                    callBack.onAsyncTaskFailure(e, 0, e.getMessage());
                } finally {
                    // Runs on every path, including the early return for an empty body.
                    dismissLoadingDialog();
                }
            }
        });
    }
}
