/*
 * Lists the regular files directly inside one directory whose names fully match a regular
 * expression, optionally keeping only those modified within recent days. Both finders hand a
 * FilenameFilter to File.listFiles, and the filters share the directory and pattern held by the
 * outer instance. The date filter compares each file's modification time with a start instant set
 * by the subclass constructor and an end-of-today computed at each check.
 */
package voss.configurator.ui.lib;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 条件に合致するファイルを取得するクラス。
 */
public class FileFinder {
    private String pattern_;
    private File searchDir_;

    public FileFinder(String searchDirectory, String fileNameRegEx) {

        searchDir_ = new File(searchDirectory);
        // Fails at construction when the path is missing or not a directory, so find never runs
        // against a bad directory.
        if (!searchDir_.isDirectory()) {
            throw new IllegalArgumentException("not found directory: "
                    + searchDir_.getName());
        }

        pattern_ = fileNameRegEx;
    }

    /**
     * ファイル名正規表現に合致する全ファイルを返す。
     */
    public File[] find() {
        return find(new AllDateFileFilter());
    }

    /**
     * 当日から指定日数前までの期間に記録されたファイルを返す。
     * @param days 期間を意味する日数
     */
    public File[] findRecentDays(int days) {
        return find(new FileFilterRecentDays(days));
    }

    private File[] find(FilenameFilter filter) {
        return searchDir_.listFiles(filter);
    }

    /**
     * ファイル名正規表現に合致する全ファイルを抽出するフィルタ。
     */
    private class AllDateFileFilter implements FilenameFilter {

        public boolean accept(File dir, String name) {
            File file = new File(dir, name);
            if (file.isFile()) {
                // String.matches needs the whole name to match, so the pattern .*\.txt accepts
                // a.txt, while the pattern txt accepts only a file named exactly txt.
                if (name.matches(pattern_)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * ファイル名の正規表現及びファイルに記録された日付に合致するファイルを抽出するフィルタ。
     */
    private class FileDateFilter implements FilenameFilter {
        Calendar now_ = Calendar.getInstance();
        GregorianCalendar reference_ = new GregorianCalendar();

        public FileDateFilter() {
            // Clearing leaves every field unset, so the subclass can build a midnight start from
            // year, month and day alone.
            reference_.clear();
        }

        public boolean accept(File dir, String name) {
            File file = new File(dir, name);
            if (file.isFile()) {
                if (name.matches(pattern_)) {
                    GregorianCalendar timeStamp = new GregorianCalendar();
                    timeStamp.setTimeInMillis(file.lastModified());
                    if ((timeStamp.before(reference_)) ||
                            (timeStamp.after(getTodaysEnd()))) {
                        return false;
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * ファイル名の正規表現及び過去n日に記録されたファイルを抽出するフィルタ。
     */
    private class FileFilterRecentDays extends FileDateFilter {
        public FileFilterRecentDays(int days) {
            super();
            reference_.set(GregorianCalendar.YEAR, now_.get(Calendar.YEAR));
            reference_.set(GregorianCalendar.MONTH, now_.get(Calendar.MONTH));
            reference_.set(GregorianCalendar.DAY_OF_MONTH,
                    now_.get(Calendar.DAY_OF_MONTH));
            // Steps back days minus one, so today counts as the first day: with days 3 on the 10th
            // the start is the 8th at 00:00, and a file is kept from then through today's end.
            reference_.add(GregorianCalendar.DAY_OF_MONTH, -(days - 1));
        }
    }

    private Calendar getTodaysEnd() {
        Calendar result = Calendar.getInstance();
        result.set(Calendar.HOUR_OF_DAY, 23);
        result.set(Calendar.MINUTE, 59);
        result.set(Calendar.SECOND, 59);
        return result;
    }
}
