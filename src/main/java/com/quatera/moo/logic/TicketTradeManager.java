/*
 * Applies ticket trades and manages the rotating lineup of random decorations kept in the user's
 * ticket_trade_data. A trade deducts tickets, then adds one local info entry per bonus and records
 * each reward id as traded. A lineup refresh stamps deco_update_at, replaces the decos, clears the
 * traded ids and raises new_lineup until checkedLineup lowers it. ItemSchedule decides from
 * deco_update_at whether a refresh is due, using a daily reset at hour 5 of a JapanTime, and maps
 * timestamps to a weekday shifted around that point.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.dialog.BonusItemRow;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.UserData;
import com.quatera.moo.entity.staticdata.TradeDeco;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TicketTradeManager {

    private TicketTradeManager() {
    }

    /**
     * Charges cost tickets of trueTicket by adding -cost, tags the ApiCause with the first row's
     * reward type and id, then records every row through updateInfoData. bonusList must not be
     * empty, since Array.first throws on an empty array.
     */
    public static void tradeToBonus(GameData gameData, TicketType trueTicket, int cost, Array<BonusItemRow> bonusList) {
        ApiCause cause = new ApiCause(ApiCause.CauseType.TICKET_TRADE, "ticket cost=" + cost);
        BonusItemRow bonusItemRow = bonusList.first();
        cause.id = bonusItemRow.getInfoRewardType() + ":" + bonusItemRow.getId();
        UserDataManager.addTicket(gameData, trueTicket, -cost, cause);
        updateInfoData(gameData, bonusList);
    }

    public static List<TradeDeco> findRandomDecoList(UserData userData) {
        return userData.ticket_trade_data.random_decos;
    }

    /**
     * True when bonus_id is in the traded id list that updateInfoData fills and that updateLineup
     * and updateRandomDeco clear.
     */
    public static boolean isAlreadyTraded(int bonus_id, GameData gameData) {
        return gameData.userData.ticket_trade_data.traded_reward_id.contains(bonus_id);
    }

    /**
     * Adds cmaxRuby through UserDataManager only when it is non-zero, then zeroes deco_update_at
     * so ItemSchedule.shouldUpdate returns true, and clears the traded ids.
     */
    public static void updateLineup(int cmaxRuby, GameData gameData) {
        if (cmaxRuby != 0) {
            UserDataManager.addRuby(gameData, cmaxRuby, new ApiCause(ApiCause.CauseType.TICKET_TRADE, "ruby cost=" + cmaxRuby));
        }
        gameData.userData.ticket_trade_data.deco_update_at = 0L;

        gameData.userData.ticket_trade_data.traded_reward_id.clear();
    }

    /**
     * Stamps deco_update_at with the current epoch millis, which the calendar's zone does not
     * change. It then clears the old decos and traded ids, raises new_lineup and copies in the new
     * decos.
     */
    public static void updateRandomDeco(UserData userData, List<TradeDeco> newdecos) {
        TimeZone japanTimeZene = TimeZone.getTimeZone("UTC");
        Calendar calendar = Calendar.getInstance(japanTimeZene);
        userData.ticket_trade_data.deco_update_at = calendar.getTimeInMillis();
        userData.ticket_trade_data.random_decos.clear();
        userData.ticket_trade_data.traded_reward_id.clear();
        userData.ticket_trade_data.new_lineup = true;
        userData.ticket_trade_data.random_decos.addAll(newdecos);
    }

    public static boolean isNewLineup(UserData userData) {
        return userData.ticket_trade_data.new_lineup;
    }

    /**
     * Lowers new_lineup and marks the session's save data as modified.
     */
    public static void checkedLineup(SessionData sessionData, UserData userData) {
        userData.ticket_trade_data.new_lineup = false;
        sessionData.isModifySaveData = true;
    }

    /**
     * For each row, adds one TICKET_TRADE info entry whose id is "local_trade_id:" plus the reward
     * id, and appends that reward id to traded_reward_id, which isAlreadyTraded reads.
     */
    private static void updateInfoData(GameData gameData, Array<BonusItemRow> bonusList) {
        for (BonusItemRow model : bonusList) {
            InfoData data = new InfoData();
            data.type = InfoData.Type.TICKET_TRADE;
            data.id = "local_trade_id:" + model.getId();
            data.rewardType = model.getInfoRewardType();
            data.rewardId = model.getId();
            data.rewardCount = model.getRewardCount();
            data.title = model.getBonusTitle();
            data.note = model.getBonusNote();
            InfoManager.addLocalInfoData(gameData, data);

            gameData.userData.ticket_trade_data.traded_reward_id.add(data.rewardId);
        }
    }

    /**
     * Scans the current decos one by one for a matching reward_code; returns false for an empty
     * lineup.
     */
    public static boolean isShowingDeco(UserData userData, int r_code) {
        for (TradeDeco model : findRandomDecoList(userData)) {
            if (model.reward_code == r_code) {
                return true;
            }
        }
        return false;
    }

    /**
     * The tutorial counts as finished only at progress exactly 100.
     */
    public static boolean hasNotFinishedTutorial(GameData gameData) {
        return UserDataManager.getStoryProgress(gameData, StoryId.TICKET_TRADE) != 100;
    }


    /**
     * Date helpers for the daily lineup reset; every anchor point comes from createPoint, which
     * places a JapanTime on a UTC calendar by an hour offset.
     */
    public static class ItemSchedule {

        /**
         * True when lastLogin is earlier than the JapanTime point built on lastLogin's own date.
         */
        static boolean before(Calendar lastLogin, JapanTime st) {
            Calendar startDateEng = createPoint(lastLogin, st);
            return lastLogin.before(startDateEng);
        }

        /**
         * True when lastLogin is later than the point for et moved one day ahead.
         */
        static boolean after(Calendar lastLogin, JapanTime et) {
            Calendar endDateEng = createPoint(lastLogin, et);
            endDateEng.add(Calendar.DATE, 1);

            return lastLogin.after(endDateEng);
        }

        /**
         * Copies lastLogin's year, month and day, and sets the hour to jt.hour minus 9, or plus 15
         * when the hour is below 9. The lenient calendar rolls hours out of range into the next or
         * previous day. SimpleDateFormat reads the hour in the default zone, while the date fields
         * use lastLogin's zone. Example with the default zone at UTC+9: at 01:00 UTC on day D
         * (10:00 local), hour 5-9=-4 gives 20:00 UTC on D-1; at 18:00 UTC on D (03:00 local), hour
         * 5+15=20 gives 20:00 UTC on D.
         */
        private static Calendar createPoint(Calendar lastLogin, JapanTime jt) {
            TimeZone jp = TimeZone.getTimeZone("UTC");
            Calendar startDateEng = Calendar.getInstance(jp);
            startDateEng.clear();
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern("HH");
            int nowHour = Integer.valueOf(sdf.format(lastLogin.getTime()));
            int offset = nowHour < 9 ? -15 : 9;
            startDateEng.set(lastLogin.get(Calendar.YEAR), lastLogin.get(Calendar.MONTH), lastLogin.get(Calendar.DAY_OF_MONTH), jt.hour - offset, jt.minute, jt.second);
            return startDateEng;
        }


        /**
         * True when updatedAt lies strictly after today's start point and strictly before the end
         * point plus one day, both built from the current time; the lines in between only log.
         */
        private static boolean isUpdated(Calendar updatedAt, JapanTime jstart, JapanTime jend) {
            TimeZone jp = TimeZone.getTimeZone("UTC");
            Calendar current = Calendar.getInstance(jp);
            final Calendar start = createPoint(current, jstart);
            final Calendar end = createPoint(current, jend);
            end.add(Calendar.DATE, 1);
            Logger.debug("====isOutOfTarget====");
            Logger.debug("current = " + current.getTime());
            Logger.debug("lastUpdate = " + updatedAt.getTime());
            Logger.debug("start = " + start.getTime());
            Logger.debug("end = " + end.getTime());
            Logger.debug("current.before(start) = " + current.before(start));



            boolean isUpdateThisWeek;
            isUpdateThisWeek = updatedAt.after(start) && updatedAt.before(end);
            return isUpdateThisWeek;
        }

        /**
         * True while the current time is still before today's start point.
         */
        private static boolean isMidNight(JapanTime start) {
            TimeZone jp = TimeZone.getTimeZone("UTC");
            Calendar current = Calendar.getInstance(jp);
            Calendar startDateEng = createPoint(current, start);
            return current.before(startDateEng);
        }

        /**
         * A zero timestamp always asks for an update, as does an age of 24 whole hours or more;
         * integer division makes 23h59m count as 23. Otherwise an update is due once the start
         * point has passed and the last update is outside the window from 05:00:00 to 04:59:59 one
         * day later.
         */
        public static boolean shouldUpdate(Long updatedAtMills) {
            if (updatedAtMills == 0) {
                return true;
            }

            TimeZone jp = TimeZone.getTimeZone("UTC");
            Calendar calendar = Calendar.getInstance(jp);
            long diff = calendar.getTimeInMillis() - updatedAtMills;
            long diffHour = diff / 1000 / 60 / 60;
            Logger.debug("diff ====" + diffHour);
            if (diffHour >= 24) {
                return true;
            }
            Calendar updateAt = Calendar.getInstance(jp);
            updateAt.clear();
            updateAt.setTimeInMillis(updatedAtMills);
            JapanTime start = new JapanTime(5, 0, 0);
            JapanTime end = new JapanTime(4, 59, 59);
            boolean shouldUpdate = !isMidNight(start) && !isUpdated(updateAt, start, end);
            return shouldUpdate;
        }

        public enum DayOfWeek {
            SUN,
            MON,
            TUE,
            WED,
            THU,
            FRI,
            SAT;

            /**
             * Maps Calendar.DAY_OF_WEEK values 1 (Sunday) to 7 (Saturday); any other value throws.
             */
            static DayOfWeek calendarTo(int calendarDayOfWeek) {
                switch (calendarDayOfWeek) {
                    case 1:
                        return SUN;
                    case 2:
                        return MON;
                    case 3:
                        return TUE;
                    case 4:
                        return WED;
                    case 5:
                        return THU;
                    case 6:
                        return FRI;
                    case 7:
                        return SAT;
                    default:
                        throw new UnsupportedOperationException("invalid argument");
                }
            }

            /**
             * Returns the previous weekday, wrapping SUN to SAT.
             */
            DayOfWeek prev() {
                switch (this) {
                    case SUN:
                        return SAT;
                    case MON:
                        return SUN;
                    case TUE:
                        return MON;
                    case WED:
                        return TUE;
                    case THU:
                        return WED;
                    case FRI:
                        return THU;
                    case SAT:
                        return FRI;
                    default:
                        throw new UnsupportedOperationException("invalid type");
                }
            }

            /**
             * Returns the next weekday, wrapping SAT to SUN.
             */
            DayOfWeek next() {
                switch (this) {
                    case SUN:
                        return MON;
                    case MON:
                        return TUE;
                    case TUE:
                        return WED;
                    case WED:
                        return THU;
                    case THU:
                        return FRI;
                    case FRI:
                        return SAT;
                    case SAT:
                        return SUN;
                    default:
                        throw new UnsupportedOperationException("invalid type");
                }
            }
        }

        /**
         * Takes the weekday of updatedAtMills in Asia/Tokyo. It moves back a day when the instant
         * is before that day's hour-5 point, and forward a day when it is past the same point plus
         * one day.
         */
        public static DayOfWeek now(Long updatedAtMills) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            cal.setTimeInMillis(updatedAtMills);
            int day = cal.get(Calendar.DAY_OF_WEEK);
            DayOfWeek res = DayOfWeek.calendarTo(day);

            TimeZone jp = TimeZone.getTimeZone("UTC");
            Calendar lastLoginDay = Calendar.getInstance(jp);
            lastLoginDay.clear();
            lastLoginDay.setTimeInMillis(updatedAtMills);

            JapanTime start = new JapanTime(5, 0, 0);
            JapanTime end = new JapanTime(5, 0, 0);

            if (before(lastLoginDay, start)) {
                res = res.prev();
            } else if (after(lastLoginDay, end)) {
                res = res.next();
            }
            return res;
        }

        /**
         * Time of day in hours, minutes and seconds; createPoint shifts the hour to UTC.
         */
        static class JapanTime {
            final int hour;
            final int minute;
            final int second;

            JapanTime(int h, int m, int s) {
                hour = h;
                minute = m;
                second = s;
            }
        }
    }
}
