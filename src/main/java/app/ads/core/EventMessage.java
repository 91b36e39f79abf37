/*
 * Holds one ad revenue report: source, network, placement and revenue. None of them change after
 * construction. AccountData reads only the revenue, for event 9.
 */
package app.ads.core;

public class EventMessage {
  private String adSource;
  private String network;
  private String placement;
  private float revenue;

  public EventMessage(
      String adSource, String network, String placement, float rev) {
    this.adSource = adSource;
    this.network = network;
    this.placement = placement;
    this.revenue = rev;
  }

  public String getNetwork() {
    return network;
  }

  public String getPlacement() {
    return placement;
  }

  public float getRevenue() {
    return revenue;
  }

  public String getAdSource() {
    return adSource;
  }
}
