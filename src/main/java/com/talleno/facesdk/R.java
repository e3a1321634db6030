package com.talleno.facesdk;

/**
 * Aapt tool automatically generates this class for us with relevant resource IDs.
 * So we can reference a resource in the code like this: R.string.name uniquely identifies the attributes on the XML elements.
 */
public final class R {

  private R() {
  }

  public static final class string {
    public static final int app_name = 0x7f0f0076;

    private string() {
    }
  }

}
