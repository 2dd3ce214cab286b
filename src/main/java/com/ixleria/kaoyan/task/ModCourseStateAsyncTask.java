/*
 * Updates the stored download state of courses for the logged-in user when started as a thread.
 * The user is looked up while the object is built, on the caller's thread, and run does nothing if
 * no user was found then.
 */
package com.ixleria.kaoyan.task;

import android.content.Context;

import com.ixleria.kaoyan.database.CourseHelper;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;

public class ModCourseStateAsyncTask extends Thread {
    private Context context;
    private UserEntity userEntity;
    public ModCourseStateAsyncTask(Context context) {
        this.context = context;
        userEntity=UserHelper.getInstance(context).getLoginedUser();
        
    }

    @Override
    public void run() {
        super.run();
        if(userEntity!=null){
            CourseHelper.getInstance(context).modDownloadState(userEntity.getUser_id());
        }
      
    }
    
}
