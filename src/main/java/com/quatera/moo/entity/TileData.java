/*
 * Models one placed item on the map grid, keyed by its shop id, with position, flip and set time
 * plus a scene link that is excluded from JSON. compareTo, sortValue and toString all look up the
 * item's size in ShopHolder.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TileData implements Comparable<TileData> {
  public int id;
  public int blocker;
  public int x;
  public int y;
  public boolean is_flip;
  public int item_id;
  public long set_time;

  @JsonIgnore
  public DecoObject deco;

  /**
   * Excluded from JSON and not copied by the copy constructor, so a copy starts with 0.
   */
  @JsonIgnore
  public int func2Index;

  public TileData() {}

  public TileData(final TileData td) {
    this.id = td.id;
    this.blocker = td.blocker;
    this.x = td.x;
    this.y = td.y;
    this.is_flip = td.is_flip;
    this.item_id = td.item_id;
    this.set_time = td.set_time;
    this.deco = td.deco;
  }

  @Override
  @JsonIgnore
  public int compareTo(final TileData o) {
    // For example, a tile at (3,4) of size 2 scores 5 and one at (2,2) of size 1 scores 3, so the
    // latter sorts first.
    return this.sortValue() - o.sortValue();
  }

  @JsonIgnore
  public int sortValue() {
    return this.x + this.y - this.getTileSize();
  }

  @JsonIgnore
  public int getTileSize() {
    // If findById returns null for this id, the next line throws a NullPointerException.
    final Shop shop = ShopHolder.INSTANCE.findById(this.id);
    return shop.size;
  }

  @Override
  public String toString() {
    String str = " TileData";
    str += " {";
    str += " id:" + this.id;
    str += " blocker:" + this.blocker;
    str += " x:" + this.x;
    str += " y:" + this.y;
    str += " tile_size:" + this.getTileSize();
    str += " set_time:" + this.set_time;
    str += " is_flip:" + this.is_flip;
    return str;
  }
}
