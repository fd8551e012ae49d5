package com.garrino.gak.entities.rating.config;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

/**
 * Config de l'écran de l'entité.
 *
 * @see com.garrino.gak.entities.rating.RateConfig
 */
public class DataConfig {
  /**
   * Used when delayPopin is left unset.
   */
  private static final int DEFAULT_DELAY_POPIN = 10;

  /** Le titre du popin. */
  private String dialogTitle;
  /** Le code de la couleur de fond de l'en-tête. */
  private String bgHeaderColor;
  /** L'identifiant de la ressource drawable de l'en-tête. */
  private int headerIcon;
  /** L'adresse mail de réception de l'avis. */
  private String mailRate;
  /** Le nom pour la réception de l'avis. */
  private String mailNameRate;
  /** Le délai avant le rappel de la popin. */
  private int delayPopin;

  /**
   * Parse la config.
   *
   * @param resourcesId identifiant de la configuration.
   */
  public static DataConfig parse(int resourcesId) {
    // Reads every attribute from the styled resource, then recycles the array before returning.
    DataConfig config = new DataConfig();

    TypedArray a = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(resourcesId,
        R.styleable.EntityRate_DataConfig);

    config.dialogTitle = ConfigHelper.needString(a, R.styleable.EntityRate_DataConfig_dialogTitle,
            "EntityRate > dataConfig > dialogTitle");

    config.bgHeaderColor = ConfigHelper.needString(a, R.styleable.EntityRate_DataConfig_bgHeaderColor,
            "EntityRate > dataConfig > bgHeaderColor");

    config.headerIcon = ConfigHelper.needResourceId(a, R.styleable.EntityRate_DataConfig_headerIcon,
            "EntityRate > dataConfig > headerIcon");

    config.mailRate = ConfigHelper.needString(a, R.styleable.EntityRate_DataConfig_mailRate,
            "EntityRate > dataConfig > mailRate");

    config.mailNameRate = ConfigHelper.needString(a, R.styleable.EntityRate_DataConfig_mailNameRate,
            "EntityRate > dataConfig > mailNameRate");

    // Optional, unlike the other attributes; it falls back to DEFAULT_DELAY_POPIN, which is 10.
    config.delayPopin = ConfigHelper.getInt(a, R.styleable.EntityRate_DataConfig_delayPopin, DEFAULT_DELAY_POPIN);

    // The TypedArray must be recycled once read; no attribute can be read after this line.
    a.recycle();

    return config;
  }

  //  dialogue Title
  public String getDialogTitle() {
    return dialogTitle;
  }

  public void setDialogTitle(String dialogTitle) {
    this.dialogTitle = dialogTitle;
  }

  //  bgHeaderColor
  public String getBgHeaderColor() {
    return bgHeaderColor;
  }

  public void setBgHeaderColor(String bgHeaderColor) {
    this.bgHeaderColor = bgHeaderColor;
  }

  //headerIcon
  public int getHeaderResId() {
    // Returns the headerIcon resource id read in parse.
    return headerIcon;
  }

  public void setHeaderResId(int headerResId) {
    this.headerIcon = headerResId;
  }

  //  mail rate
  public String getMailRate() {
    return mailRate;
  }

  public void setMailRate(String mailRate) {
    this.mailRate = mailRate;
  }

  //   mailNameRate
  public String getMailNameRate() {
    return mailNameRate;
  }

  public void setMailNameRate(String mailNameRate) {
    this.mailNameRate = mailNameRate;
  }

  //  delayPopin
  public int getDelayPopin() {
    return delayPopin;
  }

  public void setDelayPopin(int delayPopin) {
    this.delayPopin = delayPopin;
  }
}
