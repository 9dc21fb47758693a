package com.oblebex.vivo;

/**
 * Single-method callback whose implementors receive one string named currentDate.
 */
public interface CallBack {
    void BackFuncDo(String currentDate);
}
