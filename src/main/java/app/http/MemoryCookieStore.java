/*
 * Keeps cookies in a plain in-memory list, so they last only as long as this store object does.
 * HttpConfig hands one store to every client HttpHelper builds.
 */
package app.http;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieIdentityComparator;

/**
 * 内存中的Cookie存储
 */
public class MemoryCookieStore implements CookieStore {

    private List<Cookie> cookies;

    public MemoryCookieStore() {
        cookies = new ArrayList<Cookie>();
    }

    /* (non-Javadoc)
     * @see org.apache.http.client.CookieStore#addCookie(org.apache.http.cookie.Cookie)
     */
    @Override
    public void addCookie(Cookie cookie) {
        CookieIdentityComparator comparator = new CookieIdentityComparator();
        // Walks backwards so that remove(i) cannot shift an unvisited cookie into the index just
        // checked. Every cookie that CookieIdentityComparator finds equal to the new one (same
        // name, domain and path) is dropped, and the new cookie is then appended.
        for (int i = cookies.size() - 1; i >= 0; i--) {
            if (comparator.compare(cookies.get(i), cookie) == 0) {
                cookies.remove(i);
            }
        }
        cookies.add(cookie);
    }

    /* (non-Javadoc)
     * @see org.apache.http.client.CookieStore#clear()
     */
    @Override
    public void clear() {
        cookies.clear();
    }

    /* (non-Javadoc)
     * @see org.apache.http.client.CookieStore#clearExpired(java.util.Date)
     */
    @Override
    public boolean clearExpired(Date date) {
        // Collects first and removes afterwards, because removing during the for-each loop would
        // throw ConcurrentModificationException. Returns true only when at least one cookie was
        // removed.
        List<Cookie> cookie = new ArrayList<Cookie>();
        for (Cookie item : cookies) {
            if (item.isExpired(date)) {
                cookie.add(item);
            }
        }
        if (cookie.size() > 0) {
            cookies.removeAll(cookie);
            cookie.clear();
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.apache.http.client.CookieStore#getCookies()
     */
    @Override
    public List<Cookie> getCookies() {
        // Returns the live list, so any change the caller makes alters the store.
        return cookies;
    }

}
