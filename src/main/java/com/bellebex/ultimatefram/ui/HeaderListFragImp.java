/*
 * Adds to RecyclerFragImp a bulk insert that takes the item list together with a map of headers.
 */
package com.bellebex.ultimatefram.ui;

import java.util.List;
import java.util.Map;

/**
 * <p> Interface:带粘性头部的recycleView Fragment的接口实现 </p>
 */
public interface HeaderListFragImp extends RecyclerFragImp {

    void insertAllData(List lists, Map headerMaps, boolean needRefreshData);
}
