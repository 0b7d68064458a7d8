[playlist]
File1=../audio/tone1.wav
Title1=Radio 145 Tone One
Length1=1
File2=../audio/tone2.wav
Title2=Radio 145 Tone Two
Length2=1
File3=../audio/tone3.wav
Length3=1
NumberOfEntries=3
Version=2
