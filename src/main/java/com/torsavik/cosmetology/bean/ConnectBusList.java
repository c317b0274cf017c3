/*
 * Holds a type code and a list of ConnectBus entries so several devices travel as one object.
 */
package com.torsavik.cosmetology.bean;

import java.util.ArrayList;

/**
 * description：广播传递BleDevice集合
 */
public class ConnectBusList {
    public int type;
    public ArrayList<ConnectBus> connectBleList;

}
