package com.google.firebase.n;

public interface i {
    String a();
}
