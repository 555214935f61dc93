package com.vellatra.jdaf.servlet;

/**
 * A quick command button of the admin console: the command it sends, its label and tooltip.
 */
public class AdminQuickCommand {
  private String command;
  private String description;
  private String tooltip;

  /**
   * There are no setters, so a button stays as created.
   */
  public AdminQuickCommand(String command, String description, String tooltip) {
    this.command = command;
    this.description = description;
    this.tooltip = tooltip;
  }

  public String getCommand() {
    return command;
  }

  public String getDescription() {
    return description;
  }

  public String getTooltip() {
    return tooltip;
  }
}
