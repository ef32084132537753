/*
 * Holds the ticket trade lineup, its update time, the traded reward IDs and a new-lineup flag.
 */
package com.quatera.moo.entity;

import com.quatera.moo.entity.staticdata.TradeDeco;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TicketTradeData {
  public Long deco_update_at = 0l;
  public List<TradeDeco> random_decos = new ArrayList<>();
  public Set<Integer> traded_reward_id = new HashSet<>();
  public boolean new_lineup;
}
