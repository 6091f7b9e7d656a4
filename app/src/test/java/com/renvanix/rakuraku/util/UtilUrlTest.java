package com.renvanix.rakuraku.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.renvanix.rakuraku.AppTestRunner;

@RunWith(AppTestRunner.class)
public class UtilUrlTest {

    @Test
    public void encodesValuesSkipsEmptyOnesAndAddsABareTimestamp() {
        UtilUrl url = new UtilUrl("http://wx.example/p");
        url.addParam("q", "a b");
        url.addParam("empty", "");
        url.addParam("flag", true);
        url.addTimestamp();
        String s = url.getUrl();
        assertTrue(s, s.startsWith("http://wx.example/p?q=a+b&flag=1&"));
        assertEquals(14, s.substring(s.lastIndexOf('&') + 1).length());
    }
}
