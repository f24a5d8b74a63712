/*
 * Builds the list of committed device configurations for a date range and optional device name.
 * Begin and end date-times are assembled from separate year/month/day/hour/minute parameters, and
 * any invalid value is collected in errorList instead of thrown; if errorList is empty, commit
 * logs are fetched from the repository, filtered against nodes matching the device name,
 * renumbered per device and reversed. The result or the errors are handed to ConfigSearchView for
 * rendering.
 */
package voss.configurator.ui.configversioning.web.action;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

import voss.configurator.configversioning.CommitLog;
import voss.configurator.configversioning.ConfigRepositoryImpl;
import voss.configurator.document.Node;
import voss.configurator.document.filter.NodeLookupFilter;
import voss.configurator.document.remote.DataStoreManager;
import voss.configurator.document.table.Table;
import voss.configurator.ui.configversioning.web.view.ConfigSearchView;
import voss.configurator.ui.web.NotIntegerException;
import voss.configurator.ui.web.ParameterNotFoundException;
import voss.configurator.ui.web.Web;
import voss.configurator.ui.web.WebContext;

public class CommitedDeviceListAction extends Web {
    /**
     * Year used for the begin bound when no begin fields are given, so the search effectively
     * starts from January 1 of this year.
     */
    private static final int BEGIN_YEAR = 2000;
    /**
     * Filled by the two date parsers during execute; a non-empty list skips the repository search
     * entirely.
     */
    private List<String> errorList = new ArrayList<String>();

    public CommitedDeviceListAction(WebContext webContext) {
        super(webContext);
    }

    public void execute() throws ServletException, IOException {
        String deviceName = getWebContext().getStringParameter("deviceName");

        Calendar commitBegin = getCommitBeginFromParameter();
        Calendar commitEnd = getCommitEndFromParameter();

        int matchType;
        try {
            // matchType is required: a missing or non-integer value fails the whole request,
            // unlike the date fields, which only add messages.
            matchType = getWebContext().getIntParameter("matchType");
        } catch (Exception e) {
            throw new ServletException(e);
        }
        
        ConfigSearchView view = new ConfigSearchView(this.getWebContext());
        if (this.errorList.size() > 0) {
            view.setErrorList(errorList);
        } else {
            ConfigRepositoryImpl configRepository;
            try {
                configRepository = new ConfigRepositoryImpl();
                List<CommitLog> l = doDeviceFilter(Arrays
                        .asList(configRepository.searchCommitLogByDate(
                                commitBegin, commitEnd)), deviceName, matchType);
                // Renumbering runs before the reverse so numbers follow the repository order;
                // reverse only swaps elements, so it also works on the fixed-size list returned
                // when no device filter applies.
                rewriteRevision(l);
                Collections.reverse(l);
                view.setCommitLogList(l);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
        view.execute();
    }

    /**
     * Assigns each log a revision counting from 1 per device in list order, e.g. devices [A, B, A]
     * get revisions 1, 1, 2; the CommitLog objects are changed in place.
     */
    private void rewriteRevision(List<CommitLog> list) {
        Map<String/* deviceName */, Integer/* revision */> counterMap = new HashMap<String, Integer>();
        for (CommitLog log : list) {
            Integer counter = counterMap.get(log.getDeviceName());
            if (counter == null) {
                counter = 1;
            } else {
                counter += 1;
            }
            log.setRevision(counter);
            counterMap.put(log.getDeviceName(), counter);
        }
    }

    private List<CommitLog> doDeviceFilter(List<CommitLog> src,
            final String deviceName, int matchType) {
        // An empty device name disables filtering and returns the input list itself.
        if (deviceName.length() == 0) {
            return src;
        }
        Table<Node> t = DataStoreManager.getInstance().getDataStore().getTable(
                Node.class);
        // Device matching is done on the Node table with NodeLookupFilter and matchType; commit
        // logs are then kept only if their device name equals one of the matched node names.
        List<Node> list = t.select(new NodeLookupFilter(deviceName, matchType));
        List<String> nodeNames = new ArrayList<String>();

        for (Node node : list) {
            nodeNames.add(node.getName());
        }

        return new ArrayList<CommitLog>(CollectionUtils.select(src,
                new Predicate() {
                    public boolean evaluate(Object object) {
                        return nodeNames
                                .contains(((CommitLog) object).getDeviceName());
                    }

                }));
    }

    private Calendar getCommitEndFromParameter() {
        Calendar commitEnd = getDateTimeParameter("commitEnd", true);
        boolean noEnd = isNullCalendar(commitEnd);
        if (noEnd) {
            Calendar now = Calendar.getInstance();
            // With no end fields at all, the end is set one year ahead of the current time so
            // every existing commit is covered.
            now.add(Calendar.YEAR, 1);
            commitEnd = now;
        }
        boolean valid = isValidCalendar(commitEnd);
        if (!valid) {
            errorList.add("無効な終了日時です。");
        }

        // A date given without hour and minute leaves the time at 00:00, so one day is added to
        // cover that whole day: day D 00:00 becomes day D+1 00:00.
        if (!noEnd && valid
                && getWebContext().isEmptyParameter("commitEnd_hour")
                && getWebContext().isEmptyParameter("commitEnd_minute")) {

            commitEnd.add(Calendar.DATE, 1);
        }

        return commitEnd;
    }

    private Calendar getCommitBeginFromParameter() {
        Calendar commitBegin = getDateTimeParameter("commitBegin", false);

        if (isNullCalendar(commitBegin)) {
            // With no begin fields at all, the begin is set to January 1 of BEGIN_YEAR at
            // 00:00:00.
            commitBegin.set(BEGIN_YEAR, Calendar.JANUARY, 1, 0, 0, 0);
        }
        if (!isValidCalendar(commitBegin)) {
            errorList.add("無効な開始日時です。");
        }
        return commitBegin;
    }

    private boolean isValidCalendar(Calendar c) {
        // Year, month and day must all be set, and a minute without an hour is rejected; getTime
        // on the non-lenient calendar then throws for out-of-range values such as day 31 in a
        // 30-day month, which gives false.
        if (c.isSet(Calendar.YEAR) && c.isSet(Calendar.MONTH)
                && c.isSet(Calendar.DATE)
                && (c.isSet(Calendar.HOUR_OF_DAY) || !c
                        .isSet(Calendar.MINUTE))) {
            try {
                c.getTime();
            } catch (IllegalArgumentException e) {
                return false;
            }
            return true;
        }
        return false;
    }

    private boolean isNullCalendar(Calendar c) {
        // True only when none of the five fields was supplied as an integer parameter; a partly
        // filled calendar is not null and goes on to validation.
        if (!c.isSet(Calendar.YEAR) && !c.isSet(Calendar.MONTH)
                && !c.isSet(Calendar.DATE) && !c.isSet(Calendar.HOUR_OF_DAY)
                && !c.isSet(Calendar.MINUTE)) {
            return true;
        }
        return false;
    }

    private Calendar getDateTimeParameter(String paramName, boolean setDateHour) {
        Calendar result = Calendar.getInstance();
        // clear() leaves fields unset rather than holding the current time, so isSet can tell
        // which parameters were supplied.
        result.clear();
        // Non-lenient mode makes invalid values fail in getTime instead of rolling over into the
        // next month or day.
        result.setLenient(false);
        setCalendarIfPossible(result, Calendar.YEAR, paramName + "_year");
        setCalendarIfPossible(result, Calendar.MONTH, paramName + "_month");
        setCalendarIfPossible(result, Calendar.DATE, paramName + "_day");
        setCalendarIfPossible(result, Calendar.HOUR_OF_DAY, paramName + "_hour");
        setCalendarIfPossible(result, Calendar.MINUTE, paramName + "_minute");
        return result;
    }

    private void setCalendarIfPossible(Calendar result, int field,
            String paramName) {
        try {
            // A missing or non-integer parameter leaves the field unset, which later shows up as a
            // null or invalid calendar rather than an exception.
            result.set(field, getWebContext().getIntParameter(paramName));
        } catch (ParameterNotFoundException e) {
        } catch (NotIntegerException e) {
        }
    }

}
