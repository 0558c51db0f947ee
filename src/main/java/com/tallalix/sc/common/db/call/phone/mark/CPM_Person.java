/*
 * Groups marked-number rows into lists for adding, updating and deleting, exposed both as public
 * fields and through getters and setters.
 */
package com.tallalix.sc.common.db.call.phone.mark;

import java.util.List;

public class CPM_Person {
    /**
     * The lists are never created here, so each one is null until a setter or a direct assignment
     * fills it.
     */
    public  List<CPM_PersonTableModel> addList;
    public  List<CPM_PersonTableModel> updateList;
    public  List<CPM_PersonTableModel> deleteList;
    public List<CPM_PersonTableModel> getAddList() {
        return addList;
    }

    public void setAddList(List<CPM_PersonTableModel> addList) {
        this.addList = addList;
    }

    public List<CPM_PersonTableModel> getUpdateList() {
        return updateList;
    }

    public void setUpdateList(List<CPM_PersonTableModel> updateList) {
        this.updateList = updateList;
    }

    public List<CPM_PersonTableModel> getDeleteList() {
        return deleteList;
    }

    public void setDeleteList(List<CPM_PersonTableModel> deleteList) {
        this.deleteList = deleteList;
    }
}
