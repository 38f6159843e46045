package dalranix.liansuo;

/** Auto-generated resource IDs for the Android host. */
public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int icon = 2131230960;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131755043;
    public static int dcloud_privacy_prompt_accept_button_text = 2131755311;
    public static int dcloud_privacy_prompt_message = 2131755313;
    public static int dcloud_privacy_prompt_refuse_button_text = 2131755314;
    public static int dcloud_privacy_prompt_title = 2131755315;
  }

  public static final class style {
    private style() {}

    public static int DCloudActivityTheme = 2131820710;
    public static int DCloudTranslucentTheme = 2131820713;
  }
}
