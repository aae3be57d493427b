package com.pritavik.chatstories.Data;

import com.pritavik.chatstories.Data.MessageModel.MESSAGE_TYPE;
import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.ResourceIDBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageModelRulesTest {

    @Test
    public void typeFollowsTheMessageKeys() throws Exception {
        AccessObject messages = new AccessObject(RuntimeEnvironment.getApplication(),
                new ResourceIDBuilder().path("resources/data/story1/messages")).get("messages");
        assertEquals(MESSAGE_TYPE.AUDIO, new MessageModel(0, messages.get(5)).getType());
        assertEquals("video with its image", MESSAGE_TYPE.VIDEO, new MessageModel(0, messages.get(10)).getType());
        assertEquals(MESSAGE_TYPE.IMAGE, new MessageModel(0, messages.get(3)).getType());
        assertEquals(MESSAGE_TYPE.TEXT, new MessageModel(0, "Sam, are you awake?").getType());
    }
}
