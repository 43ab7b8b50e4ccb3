/*
 * Groups small event payload classes as static nested types, each holding in public fields the
 * object the event is about: a recognize region, a course, a requested course item, a payment
 * push, or a list of regions. Several classes carry no data and signal by their type alone.
 * DataNotifyEvent is the only one that takes its value through a constructor, an int notify code.
 */
package com.dorvivia.drawpanel.modules;

import java.util.List;

public class EBEvent {
    public static class SaveRecoRegionEvent {
        public RecognizeRegion recognizeRegion;
    }

    public static class CancelSaveRecoRegionEvent {
        public RecognizeRegion recognizeRegion;
    }

    public static class CoverImageChangedEvent {
        public Course course;
    }

    public static class CourseChangedEvent{
        public Course course;
    }

    public static class CourseAddEvent {
        public RequestCourseItem requestCourseItem;
    }
    public static class CouseItemChangedEvent{
        public RequestCourseItem requestCourseItem;
    }

    public static class CourseDownloadedEvent {
        public RequestCourseItem requestCourseItem;
    }
    public static class DeleteCourseEvent {
        public Course course;
    }
    public static class CourseDataChangedEvent{
    }

    public static class BalanceChangeEvent{}

    public static class WXPaySuccessEvent{
        public WXPaySucessPush paySuccessPush;
    }

    /**
     * The int code is set at construction, but the field stays public and can be changed later.
     */
    public static class DataNotifyEvent{
        public int notifyEvent;

        public DataNotifyEvent(int notifyEvent) {
            this.notifyEvent = notifyEvent;
        }
    }

    public static class ChangedRecoResultEvent{
        public List<RecognizeRegion> recognizeRegion;
    }
    public static class RecoEvent{

    }
    public static class LoginedEvent{

    }
    public static class UserInfoUncompleteEvent{

    }

}
