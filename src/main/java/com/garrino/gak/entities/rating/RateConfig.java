package com.garrino.gak.entities.rating;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.gak.entities.EntityConfig;
import com.garrino.gak.entities.rating.config.DataConfig;
import com.garrino.genericak.R;

/**
 * Config d'une sous entité {@link EntityRate}.
 *
 * @see EntityRate
 */
public class RateConfig implements EntityConfig {
  /**
   * Only the resource id is kept at parse time; DataConfig is parsed on first access.
   */
  private int dataConfigId;
  private DataConfig dataConfig;

  /**
   * Parse la config.
   *
   * @param resourcesId identifiant de la configuration.
   */
  @Override
  public void parse(int resourcesId) {
    // Read through the contest-themed context, so the values resolve against that theme.
    TypedArray a = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext()
            .obtainStyledAttributes(resourcesId, R.styleable.EntityRate);

    dataConfigId = ConfigHelper.needResourceId(a, R.styleable.EntityRate_dataConfig, "EntityRate > dataConfig");

    // The TypedArray must be recycled once its values are read.
    a.recycle();
  }

  /**
   * Retourne la config de l'entité, parsée au premier appel.
   *
   * @return see {@link DataConfig}.
   */
  public DataConfig getDataConfig() {
    // The contest-themed context must be available at first call; later calls return the cached
    // instance.
    if(dataConfig == null){
      dataConfig = DataConfig.parse(dataConfigId);
    }

    return dataConfig;
  }
}
