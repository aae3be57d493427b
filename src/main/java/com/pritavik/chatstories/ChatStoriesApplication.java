package com.pritavik.chatstories;

import com.pritavik.libraryblock.SkeletonBlockTemplate.SkeletonApplication;

public class ChatStoriesApplication extends SkeletonApplication {
}
