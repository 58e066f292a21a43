/*
 * Sends analytics events through EventReporter.reportEvent, each as a category number, an action
 * number, a constant 1 and null. The fixed methods hard-code their pairs; for example,
 * reportFaqClick sends category 109 with action 3. reportPrimaryCategory and
 * reportSecondaryCategory take the action from the caller and pair it with category 121 or 122.
 */
package com.talsaro.sporti.manager;

import com.talsaro.sport.health.base.report.EventReporter;

public class SportReporter {
    public static void reportSubmitClick() {
        EventReporter.reportEvent(109 , 2, 1 , null);
    }

    public static void reportFaqClick() {
        EventReporter.reportEvent(109 , 3, 1 , null);
    }

    public static void reportPageOpen() {
        EventReporter.reportEvent(109 , 1, 1 , null);
    }

    public static void reportInvitationOpen() {
        EventReporter.reportEvent(110 , 1, 1 , null);
    }

    public static void reportInvitedItemClick() {
        EventReporter.reportEvent(111 , 1, 1 , null);
    }

    public static void reportEventC() {
        EventReporter.reportEvent(101 , 3, 1 , null);
    }

    public static void reportEventF() {
        EventReporter.reportEvent(101 , 6, 1 , null);
    }

    /**
     * These fields are public and not final, so any code can change a category or action number
     * and alter what later reports send.
     */
    public static int primaryCategory = 121;

    /**
     * Action numbers for reportPrimaryCategory. Number 3 has no constant here.
     */
    public static int loginPageShown = 1;

    public static int loginPhoneClick = 2;

    public static int loginFacebookClick = 4;

    public static int loginLaterClick = 5;
    public static int loginGoogleClick = 6;
    public static int loginInstagramClick = 7;
    public static int PHONE_LOGIN_SHOW = 8;
    public static int COUNTRY_PICK_CLICK = 9;
    public static int COUNTRY_SELECTED = 10;
    public static int SEND_CODE_CLICK = 11;
    public static int LOGIN_CLICK = 12;

    public static void reportPrimaryCategory (int actionType){
        EventReporter.reportEvent(primaryCategory , actionType , 1 , null);
    }

    public static int secondaryCategory = 122;

    /**
     * Action numbers 1 to 11 for reportSecondaryCategory, each equal to the number in its name.
     */
    public static int subActionOne = 1;
    public static int subActionTwo = 2;
    public static int subActionThree = 3;
    public static int subActionFour = 4;
    public static int subActionFive = 5;
    public static int subActionSix = 6;
    public static int subActionSeven = 7;
    public static int subActionEight = 8;
    public static int subActionNine = 9;
    public static int subActionTen = 10;
    public static int subActionEleven = 11;

    public static void reportSecondaryCategory(int actionType){
        EventReporter.reportEvent(secondaryCategory , actionType , 1 , null);
    }

}
