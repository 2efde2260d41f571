package com.dradetor.mobile.register.common.libary.his.data;

/**
 * One boardsAPI record. GetBoards is never called and reads no field, so none is mapped.
 */
public class BoardItem {
}
