/*
 * A message whose name and left flag are always set, while the course and action ids come only
 * from the four-argument constructor; no setter changes any field afterwards.
 */
package com.talsaro.sporti.fitness.model;

/**
 * EventBus message between the course screens. The name picks the receiver:
 * "ActivityDayCoursePlanEVENT" and "ActivityFitnessCourseEvent" open the quit-feedback popup for
 * the course and action it carries, "finishVideoPlay" closes the course player.
 */
public class CourseEvent {

    private final String eventName;
    private final boolean left;
    private int courseId;
    private int actionId;

    /**
     * Course and action ids stay 0 when this constructor is used.
     */
    public CourseEvent(String eventName, boolean left) {
        this.eventName = eventName;
        this.left = left;
    }

    public CourseEvent(String eventName, boolean left, int courseId, int actionId) {
        this(eventName, left);
        this.courseId = courseId;
        this.actionId = actionId;
    }

    public String getEventName() {
        return eventName;
    }

    /** Whether the plan has courses left after this one. */
    public boolean isLeft() {
        return left;
    }

    public int getCourseId() {
        return courseId;
    }

    /** The action the course was left at; the feedback request sends it as action_id. */
    public int getActionId() {
        return actionId;
    }

    /** The same action id as getActionId. */
    public int getEventPlanId() {
        return actionId;
    }
}
