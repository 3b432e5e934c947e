/*
 * Describes a target server as an HTTPS URI plus the certificate pins used for it, and rejects any
 * environment left without a usable pin.
 */
package de.evvono.mobile_app.sdk.internal.generated;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class WebIdApiEnvironment {

  private final URI url;

  private final String[] pinningShaKeys;

  public WebIdApiEnvironment(URI url, String... pinningShaKeys) {

    if(url == null)
      throw new IllegalArgumentException("url cannot be null!");

    // The check is case-sensitive. A relative URI has no scheme, so getScheme() returns null here.
    if(!url.getScheme().equals("https"))
      throw new IllegalArgumentException("url must be an HTTPS URL!");

    List<String> validPinningShaKeys = new ArrayList<>();
    // Entries are trimmed and kept only with a sha256/ or sha1/ prefix; any others are dropped
    // silently. For example, " sha256/AAA " and "md5/B" leave one key, "sha256/AAA".
    for (String shaKey : pinningShaKeys) {
      shaKey = shaKey.trim();
      if(!shaKey.isEmpty() &&
              (shaKey.startsWith("sha256/") || shaKey.startsWith("sha1/"))) {

        validPinningShaKeys.add(shaKey);
      }
    }

    if(validPinningShaKeys.size() == 0)
      throw new IllegalArgumentException("pinningShaKeys cannot be empty!");

    this.pinningShaKeys = validPinningShaKeys.toArray(new String[0]);
    this.url = url;
  }

  public URI getUrl() {
    return url;
  }

  public String[] getPinningShaKeys() {
    return pinningShaKeys;
  }
}
