/*
 * Profile form contract supplying nickname, school, birth year, grade, gender and intro, all as
 * strings.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

public interface UserView extends BaseView {
    String getNickName();
    String getSchool();
    String getBirthYear();
    String getGrade();
    String getGender();
    String getIntro();
}
