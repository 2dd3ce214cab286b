/*
 * Callbacks that start playback of a course unit through one of two player paths, given parsed SDK
 * data and the course name.
 */
package com.ixleria.kaoyan.livecourse.interfaces;

import com.ixleria.kaoyan.livecourse.entity.SDKEntity;

public interface ILiveCourseUnitSDK {
    public void playWithGK(SDKEntity sdkEntity, String courseName);
    public void playWithSuNeng(SDKEntity sdkEntity, String courseName);
}
