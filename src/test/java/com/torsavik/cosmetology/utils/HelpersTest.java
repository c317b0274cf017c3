/*
 * Calls each helper directly the way a caller would and checks its visible result. Language
 * switching is checked through the resulting locales. OkHttp calls go to a local echo server that
 * returns the method, path, content type and body it received. A Volley request goes to the test
 * service started by Host.world. The presenter, keyboard, date and list helpers are checked on
 * plain inputs. Two private helpers turn the asynchronous Volley and OkHttp callbacks into values
 * the tests can compare, waiting a bounded time for the reply.
 */
package com.torsavik.cosmetology.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.LocaleList;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;
import com.torsavik.cosmetology.Host;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.activity.MainActivity;
import com.torsavik.cosmetology.bean.AuthorGetRequest;
import com.torsavik.cosmetology.bean.JSONMessage;
import com.torsavik.cosmetology.mvp.BasePresenter;
import com.torsavik.cosmetology.mvp.IView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import smartbeauty.SmartBeautyServer;

/** The public helpers that no screen calls, each used the way a caller would. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void languageSwitchAppliesTheChosenLocale() throws Exception {
        Application app = Host.world();
        // The JVM default is saved first because changeLanguage may change process-wide defaults.
        // The finally block restores both LocaleList and Locale so later tests keep the original
        // locale.
        Locale jvmDefault = Locale.getDefault();
        try {
            ChangeLanguageHelper.init(app);
            ChangeLanguageHelper.changeLanguage(app, ChangeLanguageHelper.LANGUAGE_CHINA);
            Context chinese = LanguageUtils.wrapContext(app);
            assertEquals("zh", APPUtils.getLanguage(chinese));
            assertEquals("CN", chinese.getResources().getConfiguration().getLocales().get(0).getCountry());
            // init is called again before each getDefaultLanguage check, which must then reflect
            // the most recent changeLanguage call: true after the Chinese choice and false after
            // the English one.
            ChangeLanguageHelper.init(app);
            assertTrue(ChangeLanguageHelper.getDefaultLanguage());
            assertEquals(app.getString(R.string.app_name), ChangeLanguageHelper.getStringById(R.string.app_name));

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ChangeLanguageHelper.changeLanguage(activity, ChangeLanguageHelper.LANGUAGE_ENGLISH);
            LanguageUtils.applyChange(activity);
            assertEquals("en", APPUtils.getLanguage(activity));
            ChangeLanguageHelper.init(app);
            assertFalse(ChangeLanguageHelper.getDefaultLanguage());

            ChangeLanguageHelper.changeLanguage(app, ChangeLanguageHelper.LANGUAGE_DEFAULT);
            // Choosing the default language must give the system's first locale, not the last one
            // chosen.
            assertEquals(Resources.getSystem().getConfiguration().getLocales().get(0), LanguageUtils.getSetLocale(app));
        } finally {
            LocaleList.setDefault(new LocaleList(jvmDefault));
            Locale.setDefault(jvmDefault);
        }
    }

    @Test
    public void okHttpSendsFormJsonGetAndFile() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the url is built.
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            // getFirst returns null when a request has no Content-Type, and string concatenation
            // prints it as "null", as the GET check below expects.
            String seen = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = seen.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        echo.start();
        try {
            String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/api";
            Map<String, String> form = new HashMap<>();
            form.put("mac", "C0:00:00:00:00:32");
            // The form body is URL-encoded, so each colon in the address becomes %3A.
            assertEquals("POST /api application/x-www-form-urlencoded\nmac=C0%3A00%3A00%3A00%3A00%3A32",
                    call(callback -> OkHttpUtils.doPost(url, form, callback)));
            assertEquals("POST /api application/json; charset=utf-8\n{\"type\":4}",
                    call(callback -> OkHttpUtils.doPost(url, "{\"type\":4}", callback)));
            assertEquals("GET /api?type=4 null\n", call(callback -> OkHttpUtils.doGet(url + "?type=4", callback)));

            File picture = File.createTempFile("face", ".png");
            Files.write(picture.toPath(), "PNG-BYTES".getBytes(StandardCharsets.UTF_8));
            // The upload must be multipart, with a part named "face" that carries the file name,
            // an image/png type and the file's bytes.
            String upload = call(callback -> OkHttpUtils.doFile(url, picture.getPath(), "face", callback));
            assertTrue(upload, upload.startsWith("POST /api multipart/form-data; boundary="));
            assertTrue(upload, upload.contains("Content-Type: image/png") && upload.contains("PNG-BYTES"));
            assertTrue(upload, upload.contains("name=\"face\"; filename=\"" + picture.getName() + "\""));
            picture.delete();
        } finally {
            // Stopping with a delay of 0 frees the port at once, including when an assertion
            // failed.
            echo.stop(0);
        }
    }

    @Test
    public void authorGetRequestParsesTheServiceReply() throws Exception {
        Application app = Host.world();
        RequestQueue queue = Volley.newRequestQueue(app);
        // The last constructor argument "2" is what the service records as apiVersion below.
        JSONMessage ok = get(queue, app, Host.server.deviceUrl() + "?mac=C0:00:00:00:00:32&type=4");
        assertEquals("200", ok.getResultCode());
        assertNull(ok.getError_code());
        SmartBeautyServer.Form form = Host.server.forms().get(Host.server.forms().size() - 1);
        assertEquals("C0:00:00:00:00:32", form.fields.get("mac"));
        assertEquals("2", form.apiVersion);
        // Without the mac and type query the service replies with error code "400", and the reply
        // is still delivered to the success listener.
        assertEquals("400", get(queue, app, Host.server.deviceUrl()).getError_code());
        queue.stop();
    }

    @Test
    public void presenterHasNoViewOnceDetached() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty anonymous subclass is enough to exercise attach and detach.
        BasePresenter<IView> presenter = new BasePresenter<IView>() {
        };
        presenter.attachView((IView) activity);
        assertEquals(activity, presenter.getView());
        presenter.detachView();
        assertNull(presenter.getView());
    }

    @Test
    public void keyboardOpensOnTheFieldAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<Boolean> shown = new ArrayList<>();
        // The handler records each visibility change the shadow sees, so shown.get(0) is the first
        // change after openKeybord.
        shadowOf(imm).setSoftInputVisibilityHandler(shown::add);
        KeyBoardUtils.openKeybord(field, activity);
        assertEquals(Boolean.TRUE, shown.get(0));

        // The keyboard is shown first so that closeKeybord has a visible keyboard to hide.
        imm.showSoftInput(field, 0);
        KeyBoardUtils.closeKeybord(field, activity);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void datesForChartsAndCountdowns() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        String today = day.format(calendar.getTime());
        assertEquals(today, DateUtil.getDate());
        List<String> week = DateUtil.getDate7();
        assertEquals(7, week.size());
        // The seven days run from three days back to three days ahead, with today at index 3. The
        // calendar moves -3 and then +6, which reaches today plus 3.
        assertEquals(today, week.get(3));
        calendar.add(Calendar.DATE, -3);
        assertEquals(day.format(calendar.getTime()), week.get(0));
        calendar.add(Calendar.DATE, 6);
        assertEquals(day.format(calendar.getTime()), week.get(6));

        // Two dates are padded to seven by adding one day at a time, across the month end, and the
        // result is printed as MM-dd.
        assertEquals(Arrays.asList("01-30", "01-31", "02-01", "02-02", "02-03", "02-04", "02-05"),
                DateUtil.getData6(new ArrayList<>(Arrays.asList("2024-01-30", "2024-01-31"))));
        List<String> full = Arrays.asList("2024-01-01", "2024-01-02", "2024-01-03", "2024-01-04", "2024-01-05", "2024-01-06", "2024-01-07");
        // A list that already holds seven dates comes back equal, still in yyyy-MM-dd.
        assertEquals(full, DateUtil.getData6(full));

        // 90061001 ms is 86400000 + 3600000 + 60000 + 1000 + 1: one day, hour, minute, second and
        // millisecond, with the millisecond padded to three digits.
        assertEquals(Arrays.asList("01", "01", "01", "01", "001"), Arrays.asList(DateUtil.getLeftTimeFormatedStrings(90061001L)));
        assertEquals(Arrays.asList("00", "00", "00", "00", "000"), Arrays.asList(DateUtil.getLeftTimeFormatedStrings(0)));
    }

    @Test
    public void listsChainOverTheCallersList() {
        List<Integer> gears = new ArrayList<>(Arrays.asList(1, 2, 3, 4));
        Lists<Integer> lists = Lists.newInstance(gears);
        // Integer.valueOf(1) removes the value 1, not the element at index 1. The changes show up
        // in gears, so Lists works on the caller's list.
        lists.add(5).remove(Integer.valueOf(1));
        assertEquals(Arrays.asList(2, 3, 4, 5), gears);
        assertEquals(Arrays.asList("g4", "g5"), lists.filter((index, gear) -> gear > 3).map((index, gear) -> "g" + gear).getList());
        List<String> seen = new ArrayList<>();
        lists.each((index, gear) -> seen.add(index + ":" + gear));
        assertEquals(Arrays.asList("0:2", "1:3", "2:4", "3:5"), seen);
        // Index 7 is past the four elements, so the fallback 9 is returned.
        assertEquals(Integer.valueOf(9), lists.getOr(7, 9));
        assertEquals(2, lists.indexOf(4));
        // A null list behaves as empty for size and contains.
        Lists<Integer> none = Lists.newInstance((List<Integer>) null);
        assertEquals(0, none.size());
        assertFalse(none.contains(1));
        assertEquals(Collections.singletonList("a"), Lists.newInstance("b").set(0, "a").getList());
    }

    private static JSONMessage get(RequestQueue queue, Application app, String url) throws Exception {
        List<JSONMessage> replies = new ArrayList<>();
        queue.add(new AuthorGetRequest(app, url, replies::add, error -> {
            // An error reply fails the test at once instead of leaving replies empty.
            throw new AssertionError(error);
        }, "2"));
        // The loop waits up to 200 times 25 ms, about five seconds. Each pass idles the main
        // looper so Volley's reply can be delivered to the listener.
        for (int i = 0; i < 200 && replies.isEmpty(); i++) {
            Thread.sleep(25);
            Host.idle(10);
        }
        // If no reply arrived in time, get(0) throws and the test fails.
        return replies.get(0);
    }

    private static String call(Consumer<Callback> request) throws Exception {
        // The future carries the single reply from OkHttp's background thread back to the test
        // thread.
        CompletableFuture<String> reply = new CompletableFuture<>();
        request.accept(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure makes reply.get throw an ExecutionException, which fails the calling
                // test.
                reply.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                reply.complete(response.body().string());
            }
        });
        // Waits at most ten seconds, so a call that never answers fails with a timeout instead of
        // hanging.
        return reply.get(10, TimeUnit.SECONDS);
    }
}
