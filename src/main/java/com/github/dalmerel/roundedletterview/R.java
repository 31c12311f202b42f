package com.github.dalmerel.roundedletterview;

public final class R {
  private R() {}

  public static final class attr {
    public static final int rlv_backgroundColorValue = 0x7f0302a0;
    public static final int rlv_titleColor = 0x7f0302a1;
    public static final int rlv_titleSize = 0x7f0302a2;
    public static final int rlv_titleText = 0x7f0302a3;

    private attr() {}
  }

  public static final class styleable {
    public static final int RoundedLetterView_rlv_backgroundColorValue = 0x00000000;
    public static final int RoundedLetterView_rlv_titleColor = 0x00000001;
    public static final int RoundedLetterView_rlv_titleSize = 0x00000002;
    public static final int RoundedLetterView_rlv_titleText = 0x00000003;
    /**
     * Attributes that can be used with a RoundedLetterView.
     * <p>Includes the following attributes:</p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td>{@link #RoundedLetterView_rlv_backgroundColorValue com.landario.mycampuz:rlv_backgroundColorValue}</td><td></td></tr>
     * <tr><td>{@link #RoundedLetterView_rlv_titleColor com.landario.mycampuz:rlv_titleColor}</td><td></td></tr>
     * <tr><td>{@link #RoundedLetterView_rlv_titleSize com.landario.mycampuz:rlv_titleSize}</td><td></td></tr>
     * <tr><td>{@link #RoundedLetterView_rlv_titleText com.landario.mycampuz:rlv_titleText}</td><td></td></tr>
     * </table>
     * @see #RoundedLetterView_rlv_backgroundColorValue
     * @see #RoundedLetterView_rlv_titleColor
     * @see #RoundedLetterView_rlv_titleSize
     * @see #RoundedLetterView_rlv_titleText
     */
    public static final int[] RoundedLetterView = {
      0x7f0302a0, 0x7f0302a1, 0x7f0302a2, 0x7f0302a3
    };

    private styleable() {}
  }
}
