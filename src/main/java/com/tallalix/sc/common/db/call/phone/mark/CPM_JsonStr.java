/*
 * Container that pairs the marking-table changes with a list of identified-caller rows, with plain
 * getters and setters.
 */
package com.tallalix.sc.common.db.call.phone.mark;

import java.util.List;

public class CPM_JsonStr {
    public CPM_Person person;//标记表
    public List<CPM_IdentifyTableModel> identifyList;//识别表
    public CPM_Person getPerson() {
        return person;
    }
    public void setPerson(CPM_Person person) {
        this.person = person;
    }

    public List<CPM_IdentifyTableModel> getIdentifyList() {
        return identifyList;
    }
    public void setIdentifyList(List<CPM_IdentifyTableModel> identifyList) {
        this.identifyList = identifyList;
    }
}
