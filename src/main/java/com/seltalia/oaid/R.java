package com.seltalia.oaid;

public final class R {
  private R() {}
}
