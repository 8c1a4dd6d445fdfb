package com.evdabex.kardia_guard;

public enum StatusCode {
    Success,
    Failure;

    public static StatusCode fromInt(int code) {
        return code == 0 ? Success : Failure;
    }
}
