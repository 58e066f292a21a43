package com.talsaro.sporti.manager;

import com.talsaro.sport.health.base.report.EventReporter;

public class SportReporter {
    public static void reportEvent109Action2() {
        EventReporter.reportEvent(109 , 2, 1 , null);
    }

    public static void reportEvent109Action3() {
        EventReporter.reportEvent(109 , 3, 1 , null);
    }

    public static void reportEvent109Action1() {
        EventReporter.reportEvent(109 , 1, 1 , null);
    }

    public static void reportEvent110Action1() {
        EventReporter.reportEvent(110 , 1, 1 , null);
    }

    public static void reportEvent111Action1() {
        EventReporter.reportEvent(111 , 1, 1 , null);
    }

    public static void reportEvent101Action3() {
        EventReporter.reportEvent(101 , 3, 1 , null);
    }

    public static int primaryCategory = 121;

    public static int actionOne = 1;

    public static int actionTwo = 2;

    public static int actionFour = 4;

    public static int actionFive = 5;
    public static int actionSix = 6;
    public static int actionSeven = 7;
    public static int actionEight = 8;
    public static int actionNine = 9;
    public static int actionTen = 10;
    public static int actionEleven = 11;
    public static int actionTwelve = 12;

    public static void reportPrimaryCategory (int actionType){
        EventReporter.reportEvent(primaryCategory , actionType , 1 , null);
    }

    public static int secondaryCategory = 122;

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
