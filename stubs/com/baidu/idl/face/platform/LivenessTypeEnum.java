// Stand-in for the Baidu face SDK's liveness action enum (com.baidu.idl.face.platform).
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum { Eye, Mouth, HeadRight, HeadLeft }
