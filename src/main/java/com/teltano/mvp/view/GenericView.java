/*
 * A content view that receives one DATA entity, with a fillData flag, through setData.
 */
package com.teltano.mvp.view;

public interface GenericView<DATA> extends ContentView {
    void setData(DATA entity,boolean fillData);

}
