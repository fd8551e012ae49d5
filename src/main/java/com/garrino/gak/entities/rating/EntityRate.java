/*
 * Registers the rating entity. It maps to the GAKConfig_entityRate styleable attribute, names
 * RateConfig as the type its configuration is parsed into, and does nothing when loaded and
 * started.
 */
package com.garrino.gak.entities.rating;

import com.garrino.gak.entities.EntityDescription;
import com.garrino.genericak.R;

/**
 * Entité de rating.
 */
public class EntityRate extends EntityDescription<RateConfig> {
  /**
   * @see EntityDescription#getAttr()
   */
  @Override
  public int getAttr() {
    return R.styleable.GAKConfig_entityRate;
  }

  /**
   * @see EntityDescription#getConfigType()
   */
  @Override
  public Class<RateConfig> getConfigType() {
    return RateConfig.class;
  }

  /**
   * @see EntityDescription#loadAndStartEntity()
   */
  @Override
  public void loadAndStartEntity() {
  }
}
