PRAGMA user_version = 16;

CREATE TABLE AppConfig (
    AppConfigID INTEGER PRIMARY KEY, Type TEXT, Key TEXT, Value TEXT, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE AppDevices (
    ID INTEGER PRIMARY KEY, DeviceClass INTEGER, DeviceCategory TEXT, DeviceName TEXT,
    CreatedDate TEXT, UpdatedDate TEXT, DeletedDate TEXT, IsDeleted INTEGER DEFAULT 0,
    Revision INTEGER, GlobalTime TEXT, IsNewRecord INTEGER, Source TEXT, UpdatedSource TEXT
);

CREATE TABLE ASDailyAverages (
    UserId INTEGER, MeasurementDate TEXT, NormalDuration REAL, IntensiveDuration REAL,
    StepsWalked INTEGER, StepsRun INTEGER, NormalDistanceKm REAL, IntensiveDistanceKm REAL,
    NormalDistanceMiles REAL, IntensiveDistanceMiles REAL, CalConsumption REAL,
    IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE ASDeviceSettings (
    ASDeviceSettingsId INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, DeviceId INTEGER,
    UDID TEXT, MACAddress TEXT, Alarm TEXT, AutoSleep TEXT, DisplaySettings TEXT, HeartRate TEXT,
    IncommingCall TEXT, LinkLoss TEXT, MoveAlarm TEXT, Notification INTEGER, PagingWatch TEXT,
    TouchTone INTEGER, UnreadEmail TEXT, UnreadMessages TEXT, CreatedDate TEXT, UpdatedDate TEXT,
    DeletedDate TEXT, IsDeleted INTEGER DEFAULT 0, Revision INTEGER, GlobalTime TEXT,
    IsNewRecord INTEGER, Source TEXT, UpdatedSource TEXT
);

CREATE TABLE ASMeasurementDetails (
    ASMeasurementDetailId INTEGER PRIMARY KEY AUTOINCREMENT, ASMeasurementID INTEGER,
    UserId INTEGER, DeviceId INTEGER, MeasurementDate TEXT, MeasurementTime TEXT,
    NormalDuration INTEGER, IntensiveDuration INTEGER, StepWalked INTEGER, StepRun INTEGER,
    Comment TEXT, IncludeInGraph INTEGER DEFAULT 1, IsAddedManually INTEGER DEFAULT 0,
    IsUpdatedManually INTEGER DEFAULT 0, CreatedDate TEXT, UpdatedDate TEXT, DeletedDate TEXT,
    IsDeleted INTEGER DEFAULT 0, Revision INTEGER, GlobalTime TEXT, Source TEXT, UpdatedSource TEXT
);

CREATE TABLE ASMeasurements (
    ASMeasurementID INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, DeviceId INTEGER,
    MeasurementDate TEXT, TotalSteps INTEGER, TotalStepsWalked INTEGER, TotalStepsRun INTEGER,
    TotalDuration INTEGER, TotalNormalDuration INTEGER, TotalIntensiveDuration INTEGER,
    TotalDistanceKm REAL, TotalDistanceMiles REAL, TotalNormalDistanceKm REAL,
    TotalNormalDistanceMiles REAL, TotalIntensiveDistanceKm REAL, TotalIntensiveDistanceMiles REAL,
    DailyCalConsumption REAL, StrideWalkCm INTEGER, StrideRunCm INTEGER, Goal INTEGER,
    GoalUnit INTEGER, SmileLevel INTEGER, FatBurntGram REAL, FatBurntOunce REAL, BMR INTEGER,
    CalorieGoal INTEGER, Comment TEXT, IsPartiallyTransferData INTEGER, CreatedDate TEXT,
    UpdatedDate TEXT, DeletedDate TEXT, IsDeleted INTEGER DEFAULT 0, Revision INTEGER,
    GlobalTime TEXT, Source TEXT, UpdatedSource TEXT
);

CREATE TABLE ASMonthlyAverages (
    UserId INTEGER, Year INTEGER, Month INTEGER, NormalDuration REAL, IntensiveDuration REAL,
    StepsWalked INTEGER, StepsRun INTEGER, NormalDistanceKm REAL, IntensiveDistanceKm REAL,
    NormalDistanceMiles REAL, IntensiveDistanceMiles REAL, CalConsumption REAL,
    IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE ASSettings (
    ASSettingsID INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, GoalSteps INTEGER,
    GoalUnit INTEGER, GoalSleep INTEGER, StrideWalkCm INTEGER, StrideWalkFt INTEGER,
    StrideWalkInch INTEGER, StrideRunCm INTEGER, StrideRunFt INTEGER, StrideRunInch INTEGER,
    WeightKg REAL, WeightPound REAL, AlarmStatus INTEGER, AlarmHour INTEGER, AlarmMinute INTEGER,
    MACAddress TEXT, UDID TEXT, Over100PctGoal INTEGER, CalorieBurnedPerStep REAL, BMR INTEGER,
    CalorieGoal INTEGER, CreatedDate TEXT, UpdatedDate TEXT, DeletedDate TEXT,
    IsDeleted INTEGER DEFAULT 0, Revision INTEGER, GlobalTime TEXT, IsNewRecord INTEGER,
    Source TEXT, UpdatedSource TEXT
);

CREATE TABLE ASWeeklyAverages (
    UserId INTEGER, WeekStartDate TEXT, WeekEndDate TEXT, NormalDuration REAL,
    IntensiveDuration REAL, StepsWalked INTEGER, StepsRun INTEGER, NormalDistanceKm REAL,
    IntensiveDistanceKm REAL, NormalDistanceMiles REAL, IntensiveDistanceMiles REAL,
    CalConsumption REAL, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE ASYearlyAverages (
    UserId INTEGER, Year INTEGER, NormalDuration REAL, IntensiveDuration REAL, StepsWalked INTEGER,
    StepsRun INTEGER, NormalDistanceKm REAL, IntensiveDistanceKm REAL, NormalDistanceMiles REAL,
    IntensiveDistanceMiles REAL, CalConsumption REAL, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE BPDailyAverages (
    UserId INTEGER, Date TEXT, AvgSystolic REAL, AvgDiastolic REAL, AvgPulse REAL,
    DayDuration INTEGER, IsManualRecord INTEGER, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE BPHourlyAverages (
    UserId INTEGER, Date TEXT, Hour INTEGER, AvgSystolic REAL, AvgDiastolic REAL, AvgPulse REAL,
    DayDuration INTEGER, IsManualRecord INTEGER, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE BPInfo (
    Id INTEGER PRIMARY KEY, Info TEXT, Culture TEXT, CreatedDate TEXT, CreatedBy INTEGER,
    UpdatedDate TEXT, UpdatedBy INTEGER, DeletedDate TEXT, DeletedBy INTEGER,
    IsDeleted INTEGER DEFAULT 0, Revision INTEGER
);

CREATE TABLE BPMonthlyAverages (
    UserId INTEGER, Year INTEGER, Month INTEGER, AvgSystolic REAL, AvgDiastolic REAL,
    AvgPulse REAL, DayDuration INTEGER, IsManualRecord INTEGER, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE BPWeeklyAverages (
    UserId INTEGER, WeekStartDate TEXT, WeekEndDate TEXT, AvgSystolic REAL, AvgDiastolic REAL,
    AvgPulse REAL, DayDuration INTEGER, IsManualRecord INTEGER, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE BPYearlyAverages (
    UserId INTEGER, Year INTEGER, AvgSystolic REAL, AvgDiastolic REAL, AvgPulse REAL,
    DayDuration INTEGER, IsManualRecord INTEGER, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE DeviceClassConfiguration (
    DeviceClassConfigurationID INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER,
    DeviceClassJSON TEXT
);

CREATE TABLE DeviceClassDurationSettings (
    DeviceClassDurationSettingId INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER,
    DeviceClassId INTEGER, Duration TEXT, StartTime TEXT, EndTime TEXT, CreatedDate TEXT,
    UpdatedDate TEXT, DeletedDate TEXT, IsDeleted INTEGER DEFAULT 0, Revision INTEGER,
    GlobalTime TEXT, IsNewRecord INTEGER, Source TEXT, UpdatedSource TEXT
);

CREATE TABLE DeviceClasses (
    DeviceClassId INTEGER PRIMARY KEY, DeviceClassPrefix TEXT, DeviceClassName TEXT,
    ShowInPlatform INTEGER, Sequence INTEGER
);

CREATE TABLE DeviceClassInfo (
    Id INTEGER PRIMARY KEY, Info TEXT, Culture TEXT, Type TEXT, CreatedDate TEXT,
    CreatedBy INTEGER, UpdatedDate TEXT, UpdatedBy INTEGER, DeletedDate TEXT, DeletedBy INTEGER,
    IsDeleted INTEGER DEFAULT 0, Revision INTEGER
);

CREATE TABLE DeviceClientDetails (
    ID INTEGER PRIMARY KEY AUTOINCREMENT, DeviceClientRelationshipID INTEGER, UUID INTEGER,
    OldUUID INTEGER, UserIndex INTEGER, Initial TEXT, DOB TEXT, Gender INTEGER, Height INTEGER,
    ActivityLevel INTEGER, Weight REAL, BF REAL, LastWeightBFTime TEXT, ConsentCode INTEGER,
    DatabaseChangeIncrement INTEGER, OfflineUser INTEGER, Status INTEGER, CreatedDate TEXT,
    UpdatedDate TEXT, DeletedDate TEXT, IsDeleted INTEGER DEFAULT 0, Revision INTEGER,
    GlobalTime TEXT, IsNewRecord INTEGER, Source TEXT, UpdatedSource TEXT
);

CREATE TABLE DeviceClientRelationship (
    ID INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, DeviceId INTEGER, UDID TEXT,
    DeviceName TEXT, OptionalDeviceName TEXT, RSSI INTEGER, TXPower INTEGER,
    ScaleFirmwareVersion REAL, BTFirmwareVersion REAL, BetteryLevel INTEGER, Unit INTEGER,
    NoOfCreatedUsers INTEGER, AdvPackagesTimeInterval INTEGER, UserDetectionLimit INTEGER,
    IsTrusted INTEGER, Time INTEGER, CreatedDate TEXT, UpdatedDate TEXT, DeletedDate TEXT,
    IsDeleted INTEGER DEFAULT 0, Revision INTEGER, GlobalTime TEXT, IsNewRecord INTEGER,
    Source TEXT, UpdatedSource TEXT
);

CREATE TABLE Devices (
    DeviceID INTEGER PRIMARY KEY, DeviceClassId INTEGER, DeviceName TEXT,
    NoOfSupportedUsers INTEGER, Sequence INTEGER, CreatedDate TEXT, ShowDevice INTEGER, Unit TEXT
);

CREATE TABLE GlucoseDailyAverages (
    UserId INTEGER, Date TEXT, AvgSugarLevel_mgdl REAL, AvgSugarLevel_mmol REAL,
    IsManualRecord INTEGER, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE GlucoseInfo (
    Id INTEGER PRIMARY KEY, Info TEXT, Culture TEXT, Type TEXT, CreatedDate TEXT,
    CreatedBy INTEGER, UpdatedDate TEXT, UpdatedBy INTEGER, DeletedDate TEXT, DeletedBy INTEGER,
    IsDeleted INTEGER DEFAULT 0, Revision INTEGER
);

CREATE TABLE GlucoseMeasurements (
    GlucoseMeasurementID INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, DeviceId INTEGER,
    DeviceClientRelationshipId INTEGER, DeviceClassDurationSettingId INTEGER, MeasurementDate TEXT,
    MeasurementTime TEXT, SugarLevel_mgdl REAL, SugarLevel_mmol REAL, hBA1c REAL, BreadUnits REAL,
    Insulin REAL, InsulinLong REAL, Marking INTEGER, SerialNumber TEXT, Comment TEXT,
    IncludeInGraph INTEGER DEFAULT 1, IsAddedManually INTEGER DEFAULT 0,
    IsUpdatedManually INTEGER DEFAULT 0, CreatedDate TEXT, UpdatedDate TEXT, DeletedDate TEXT,
    IsDeleted INTEGER DEFAULT 0, Revision INTEGER, GlobalTime TEXT, IsNewRecord INTEGER,
    Source TEXT, UpdatedSource TEXT
);

CREATE TABLE GlucoseMonthlyAverages (
    UserId INTEGER, Year INTEGER, Month INTEGER, AvgSugarLevel_mgdl REAL, AvgSugarLevel_mmol REAL,
    IsManualRecord INTEGER, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE GlucoseSettings (
    GlucoseSettingId INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, DisplayUnit TEXT,
    TargetStartValue_mmol REAL, TargetEndValue_mmol REAL, TargetStartValue_mgdl REAL,
    TargetEndValue_mgdl REAL, CreatedDate TEXT, UpdatedDate TEXT, DeletedDate TEXT,
    IsDeleted INTEGER DEFAULT 0, Revision INTEGER, GlobalTime TEXT, IsNewRecord INTEGER,
    Source TEXT, UpdatedSource TEXT
);

CREATE TABLE GlucoseWeeklyAverages (
    UserId INTEGER, WeekStartDate TEXT, WeekEndDate TEXT, AvgSugarLevel_mgdl REAL,
    AvgSugarLevel_mmol REAL, IsManualRecord INTEGER, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE GlucoseYearlyAverages (
    UserId INTEGER, Year INTEGER, AvgSugarLevel_mgdl REAL, AvgSugarLevel_mmol REAL,
    IsManualRecord INTEGER, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE LastUsedIdentity (
    UserId INTEGER
);

CREATE TABLE LegalInformation (
    Id INTEGER PRIMARY KEY, Info TEXT, Culture TEXT, Type TEXT, CreatedDate TEXT,
    CreatedBy INTEGER, UpdatedDate TEXT, UpdatedBy INTEGER, DeletedDate TEXT, DeletedBy INTEGER,
    IsDeleted INTEGER DEFAULT 0, Revision INTEGER, GlobalTime TEXT
);

CREATE TABLE LookupDetails (
    LookupDetailsId INTEGER PRIMARY KEY, LookupMasterId INTEGER, Culture TEXT, Value TEXT,
    DisplayText TEXT, PrintText TEXT, Description TEXT, Sequence INTEGER, IsDefault INTEGER,
    CreatedDate TEXT, UpdatedDate TEXT, DeletedDate TEXT, IsDeleted INTEGER DEFAULT 0,
    Revision INTEGER
);

CREATE TABLE LookUpMaster (
    LookupMasterId INTEGER PRIMARY KEY, Name TEXT, Description TEXT, ValueFormat TEXT,
    CreatedDate TEXT, UpdatedDate TEXT, DeletedDate TEXT, IsDeleted INTEGER DEFAULT 0,
    Revision INTEGER
);

CREATE TABLE MeasurementMedicationRef (
    MeasurementMedicationId INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER,
    MedicationId INTEGER, MeasurementID INTEGER, ScaleMeasurementID INTEGER,
    GlucoseMeasurementId INTEGER, POMeasurementId INTEGER, ASMeasurementDetailID INTEGER,
    SleepMasterId INTEGER, TemperatureMeasurementID INTEGER, WaterMeasurementID INTEGER,
    MedicationName TEXT, Dose REAL, DoseUnit TEXT, Strength REAL, StrengthUnit TEXT, HowTaken TEXT,
    HowOftenTaken TEXT, ReasonForTaking TEXT, Note TEXT, MeasurementDate TEXT,
    MeasurementTime TEXT, CreatedDate TEXT, UpdatedDate TEXT, DeletedDate TEXT,
    IsDeleted INTEGER DEFAULT 0, Revision INTEGER, GlobalTime TEXT, IsNewRecord INTEGER,
    Source TEXT, UpdatedSource TEXT
);

CREATE TABLE Measurements (
    MeasurementID INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, DeviceId INTEGER,
    DeviceClassDurationSettingId INTEGER, MeasurementDate TEXT, MeasurementTime TEXT,
    Systolic INTEGER, Diastolic INTEGER, Pulse INTEGER, MAD INTEGER, HeartRhythmDisorder INTEGER,
    RestingIndicator INTEGER, Comment TEXT, IncludeInGraph INTEGER DEFAULT 1,
    IsAddedManually INTEGER DEFAULT 0, IsUpdatedManually INTEGER DEFAULT 0, CreatedDate TEXT,
    UpdatedDate TEXT, DeletedDate TEXT, IsDeleted INTEGER DEFAULT 0, Revision INTEGER,
    GlobalTime TEXT, IsNewRecord INTEGER, Source TEXT, UpdatedSource TEXT
);

CREATE TABLE Medication (
    MedicationId INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, MedicationName TEXT, Dose REAL,
    DoseUnit TEXT, Strength REAL, StrengthUnit TEXT, HowTaken TEXT, HowOftenTaken TEXT,
    ReasonForTaking TEXT, Note TEXT, CreatedDate TEXT, UpdatedDate TEXT, DeletedDate TEXT,
    IsDeleted INTEGER DEFAULT 0, Revision INTEGER, GlobalTime TEXT, IsNewRecord INTEGER,
    Source TEXT, UpdatedSource TEXT
);

CREATE TABLE MedicationMaster (
    MasterMedicationId INTEGER PRIMARY KEY, MedicationName TEXT, CreatedDate TEXT,
    UpdatedDate TEXT, DeletedDate TEXT, IsDeleted INTEGER DEFAULT 0, Revision INTEGER
);

CREATE TABLE MedicationTaken (
    UserId INTEGER, MedicationName TEXT, MedicationSource TEXT, MedicationTakenDate TEXT,
    MedicationTakenTime TEXT, Dose REAL, DoseUnit TEXT, Strength REAL, StrengthUnit TEXT,
    HowTaken TEXT, HowOftenTaken TEXT, ReasonForTaking TEXT, Note TEXT, CreatedDate TEXT,
    UpdatedDate TEXT, DeletedDate TEXT, IsDeleted INTEGER DEFAULT 0, Revision INTEGER,
    GlobalTime TEXT, Source TEXT, UpdatedSource TEXT
);

CREATE TABLE PODailyAverages (
    UserId INTEGER, Date TEXT, AvgSPO2 REAL, AvgPulse REAL, IsManualRecord INTEGER,
    IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE POHourlyAverages (
    UserId INTEGER, Date TEXT, Hour INTEGER, AvgSPO2 REAL, AvgPulse REAL, IsManualRecord INTEGER,
    IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE POMeasurements (
    POMeasurementID INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, DeviceId INTEGER,
    DeviceClientRelationshipID INTEGER, StartDate TEXT, StartTime TEXT, EndDate TEXT, EndTime TEXT,
    Duration TEXT, SPO2MinVal INTEGER, SPO2MaxVal INTEGER, SPO2AvgVal INTEGER, PulseMinVal INTEGER,
    PulseMaxVal INTEGER, PulseAvgVal INTEGER, Comment TEXT, IncludeInGraph INTEGER DEFAULT 1,
    IsAddedManually INTEGER DEFAULT 0, IsUpdatedManually INTEGER DEFAULT 0, CreatedDate TEXT,
    UpdatedDate TEXT, DeletedDate TEXT, IsDeleted INTEGER DEFAULT 0, Revision INTEGER,
    GlobalTime TEXT, Source TEXT, UpdatedSource TEXT
);

CREATE TABLE POMonthlyAverages (
    UserId INTEGER, Year INTEGER, Month INTEGER, AvgSPO2 REAL, AvgPulse REAL,
    IsManualRecord INTEGER, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE PopupOnAppStart (
    Title TEXT, Message TEXT, Language TEXT, PopupType TEXT, PopupRequireCount INTEGER,
    PopupShownCount INTEGER, StartDateTime TEXT, EndDateTime TEXT, VersionNr INTEGER,
    VersionNrType INTEGER, CreatedDate TEXT, CreatedBy INTEGER, UpdatedDate TEXT,
    UpdatedBy INTEGER, DeletedDate TEXT, IsDeleted INTEGER DEFAULT 0, GlobalTime TEXT, Source TEXT,
    UpdatedSource TEXT
);

CREATE TABLE POWeeklyAverages (
    UserId INTEGER, WeekStartDate TEXT, WeekEndDate TEXT, AvgSPO2 REAL, AvgPulse REAL,
    IsManualRecord INTEGER, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE POYearlyAverages (
    UserId INTEGER, Year INTEGER, AvgSPO2 REAL, AvgPulse REAL, IsManualRecord INTEGER,
    IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE ProductOverview (
    ProductOverviewId INTEGER PRIMARY KEY, ProductCategoryName TEXT, ProductOverviewValue TEXT,
    ImageName TEXT, Culture TEXT, Sequence INTEGER, CreatedDate TEXT, CreatedBy INTEGER,
    UpdatedDate TEXT, UpdatedBy INTEGER, DeletedDate TEXT, IsDeleted INTEGER DEFAULT 0,
    Revision INTEGER
);

CREATE TABLE ProductOverviewDetails (
    Id INTEGER PRIMARY KEY, ProductOverviewValue TEXT, ProductName TEXT, ShortDescription TEXT,
    DetailDescription TEXT, SmallImageName TEXT, BigImageName TEXT, Culture TEXT, Sequence INTEGER,
    IsActive INTEGER, CreatedDate TEXT, CreatedBy INTEGER, UpdatedDate TEXT, UpdatedBy INTEGER,
    DeletedDate TEXT, IsDeleted INTEGER DEFAULT 0, Revision INTEGER
);

CREATE TABLE ReleaseVersionMasterTable (
    ID INTEGER PRIMARY KEY, Application TEXT, VersionNr INTEGER, OriginalVersion TEXT,
    SyncVersion TEXT
);

CREATE TABLE ScaleDailyAverages (
    UserId INTEGER, Date TEXT, AvgWeightKg REAL, AvgWeightPound REAL, AvgBodyFatPct REAL,
    AvgBodyFatPctUpper REAL, AvgBodyFatPctLower REAL, AvgWaterPct REAL, AvgMusclePct REAL,
    AvgMusclePctUpper REAL, AvgMusclePctLower REAL, IsManualRecord INTEGER,
    IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE ScaleHourlyAverages (
    UserId INTEGER, Date TEXT, Hour INTEGER, AvgWeightKg REAL, AvgWeightPound REAL,
    AvgBodyFatPct REAL, AvgBodyFatPctUpper REAL, AvgBodyFatPctLower REAL, AvgWaterPct REAL,
    AvgMusclePct REAL, AvgMusclePctUpper REAL, AvgMusclePctLower REAL, IsManualRecord INTEGER,
    IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE ScaleInfo (
    Id INTEGER PRIMARY KEY, Info TEXT, Culture TEXT, Type TEXT, CreatedDate TEXT,
    CreatedBy INTEGER, UpdatedDate TEXT, UpdatedBy INTEGER, DeletedDate TEXT, DeletedBy INTEGER,
    IsDeleted INTEGER DEFAULT 0, Revision INTEGER
);

CREATE TABLE ScaleMeasurements (
    ScaleMeasurementID INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, DeviceId INTEGER,
    DeviceClientRelationshipId INTEGER, MeasurementDate TEXT, MeasurementTime TEXT, WeightKg REAL,
    WeightPound REAL, BMI REAL, BodyFatPct REAL, BodyFatPctLower REAL, BodyFatPctUpper REAL,
    WaterPct REAL, MusclePct REAL, MusclePctLower REAL, MusclePctUpper REAL, BoneMassKg REAL,
    BoneMassPound REAL, AMRKCal REAL, BMRKCal REAL, ActivityGrade INTEGER, Impedance INTEGER,
    Comment TEXT, IncludeInGraph INTEGER DEFAULT 1, IsAddedManually INTEGER DEFAULT 0,
    IsUpdatedManually INTEGER DEFAULT 0, CreatedDate TEXT, UpdatedDate TEXT, DeletedDate TEXT,
    IsDeleted INTEGER DEFAULT 0, Revision INTEGER, GlobalTime TEXT, IsNewRecord INTEGER,
    Source TEXT, UpdatedSource TEXT
);

CREATE TABLE ScaleMonthlyAverages (
    UserId INTEGER, Year INTEGER, Month INTEGER, AvgWeightKg REAL, AvgWeightPound REAL,
    AvgBodyFatPct REAL, AvgBodyFatPctUpper REAL, AvgBodyFatPctLower REAL, AvgWaterPct REAL,
    AvgMusclePct REAL, AvgMusclePctUpper REAL, AvgMusclePctLower REAL, IsManualRecord INTEGER,
    IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE ScaleWeeklyAverages (
    UserId INTEGER, WeekStartDate TEXT, WeekEndDate TEXT, AvgWeightKg REAL, AvgWeightPound REAL,
    AvgBodyFatPct REAL, AvgBodyFatPctUpper REAL, AvgBodyFatPctLower REAL, AvgWaterPct REAL,
    AvgMusclePct REAL, AvgMusclePctUpper REAL, AvgMusclePctLower REAL, IsManualRecord INTEGER,
    IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE ScaleYearlyAverages (
    UserId INTEGER, Year INTEGER, AvgWeightKg REAL, AvgWeightPound REAL, AvgBodyFatPct REAL,
    AvgBodyFatPctUpper REAL, AvgBodyFatPctLower REAL, AvgWaterPct REAL, AvgMusclePct REAL,
    AvgMusclePctUpper REAL, AvgMusclePctLower REAL, IsManualRecord INTEGER,
    IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE Settings (
    SettingId INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, Language TEXT, DateFormat TEXT,
    TimeFormat TEXT, MetricFormat TEXT, FirstDayOfWeek INTEGER, Version TEXT, CreatedDate TEXT,
    UpdatedDate TEXT, DeletedDate TEXT, IsDeleted INTEGER DEFAULT 0, Revision INTEGER,
    GlobalTime TEXT, IsNewRecord INTEGER, Source TEXT, UpdatedSource TEXT
);

CREATE TABLE SleepDetails (
    SleepDetailId INTEGER PRIMARY KEY AUTOINCREMENT, SleepMasterId INTEGER, UserId INTEGER,
    DeviceId INTEGER, DateTime TEXT, SleepMode INTEGER, ByteValue INTEGER, CreatedDate TEXT,
    UpdatedDate TEXT, DeletedDate TEXT, IsDeleted INTEGER DEFAULT 0, Revision INTEGER,
    GlobalTime TEXT, Source TEXT, UpdatedSource TEXT
);

CREATE TABLE SleepMaster (
    SleepMasterId INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, DeviceId INTEGER, Date TEXT,
    TotalSleep INTEGER, DeepSleep INTEGER, LightSleep INTEGER, VeryLightSleep INTEGER,
    Awake INTEGER, GoalSleep INTEGER, SleepDetails TEXT, Comment TEXT,
    IncludeInGraph INTEGER DEFAULT 1, IsAddedManually INTEGER DEFAULT 0,
    IsUpdatedManually INTEGER DEFAULT 0, IsPartiallyTransferData INTEGER, CreatedDate TEXT,
    UpdatedDate TEXT, DeletedDate TEXT, IsDeleted INTEGER DEFAULT 0, Revision INTEGER,
    GlobalTime TEXT, Source TEXT, UpdatedSource TEXT
);

CREATE TABLE SleepMonthlyAverages (
    UserId INTEGER, Year INTEGER, Month INTEGER, TotalSleep REAL, DeepSleep REAL, LightSleep REAL,
    Awake REAL, GoalSleep REAL, VeryLightSleep REAL, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE SleepWeeklyAverages (
    UserId INTEGER, WeekStartDate TEXT, WeekEndDate TEXT, TotalSleep REAL, DeepSleep REAL,
    LightSleep REAL, Awake REAL, GoalSleep REAL, VeryLightSleep REAL, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE SleepYearlyAverages (
    UserId INTEGER, Year INTEGER, TotalSleep REAL, DeepSleep REAL, LightSleep REAL, Awake REAL,
    GoalSleep REAL, VeryLightSleep REAL, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE SyncHistory (
    SyncHistoryId INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, StartTime TEXT, EndTime TEXT,
    Status INTEGER
);

CREATE TABLE SyncHistoryDetail (
    SyncHistoryDetailId INTEGER PRIMARY KEY AUTOINCREMENT, SyncHistoryId INTEGER, TableName TEXT,
    UploadStartTime TEXT, UploadEndTime TEXT, UploadStatus INTEGER, UploadedRecords INTEGER,
    DownloadStartTime TEXT, DownloadEndTime TEXT, DownloadStatus INTEGER, DownloadedRecords INTEGER
);

CREATE TABLE SynchronizationQueue (
    ID INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, TableName TEXT, RecordData TEXT
);

CREATE TABLE SyncRecordHistory (
    UserId INTEGER, TableName TEXT, LastsyncHistoryID INTEGER
);

CREATE TABLE TemperatureDailyAverages (
    UserId INTEGER, Date TEXT, AvgFahrenheit REAL, AvgCelsius REAL, IsManualRecord INTEGER,
    MeasurementType INTEGER, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE TemperatureHourlyAverages (
    UserId INTEGER, Date TEXT, Hour INTEGER, AvgFahrenheit REAL, AvgCelsius REAL,
    IsManualRecord INTEGER, MeasurementType INTEGER, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE TemperatureMeasurements (
    TemperatureMeasurementID INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, DeviceId INTEGER,
    DeviceClientRelationshipId INTEGER, MeasurementDate TEXT, MeasurementTime TEXT, Celsius REAL,
    Fahrenheit REAL, MeasurementType INTEGER, HasFever INTEGER, Comment TEXT,
    IncludeInGraph INTEGER DEFAULT 1, IsAddedManually INTEGER DEFAULT 0,
    IsUpdatedManually INTEGER DEFAULT 0, CreatedDate TEXT, UpdatedDate TEXT, DeletedDate TEXT,
    IsDeleted INTEGER DEFAULT 0, Revision INTEGER, GlobalTime TEXT, IsNewRecord INTEGER,
    Source TEXT, UpdatedSource TEXT
);

CREATE TABLE TemperatureMonthlyAverages (
    UserId INTEGER, Year INTEGER, Month INTEGER, AvgFahrenheit REAL, AvgCelsius REAL,
    IsManualRecord INTEGER, MeasurementType INTEGER, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE TemperatureWeeklyAverages (
    UserId INTEGER, WeekStartDate TEXT, WeekEndDate TEXT, AvgFahrenheit REAL, AvgCelsius REAL,
    IsManualRecord INTEGER, MeasurementType INTEGER, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE TemperatureYearlyAverages (
    UserId INTEGER, Year INTEGER, AvgFahrenheit REAL, AvgCelsius REAL, IsManualRecord INTEGER,
    MeasurementType INTEGER, IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE User (
    UserId INTEGER PRIMARY KEY AUTOINCREMENT, EmailId TEXT, Password TEXT, FirstName TEXT,
    LastName TEXT, DOB INTEGER, Gender INTEGER, Male INTEGER, Female INTEGER, HeightCM INTEGER,
    HeightFeet INTEGER, HeightInch INTEGER, DeviceId TEXT, FinalIdentifier TEXT,
    IsGuestUser INTEGER, IsLastActive INTEGER DEFAULT 1, IsEmailVerified INTEGER, ShowTutorial INTEGER,
    SafeLogin INTEGER, SafeLoginPIN TEXT, PersonalisedNewsletter INTEGER,
    PersonalisedNewsletterGlobalTime TEXT, InformationNewsLetter INTEGER,
    InformationNewsLetterGlobalTime TEXT, isDoubleOptInNewsletter INTEGER, IsGDPRAccepted INTEGER,
    GDPRAcceptedDateTime TEXT, GDPRAcceptedPlatform TEXT, CreatedDate TEXT, UpdatedDate TEXT,
    DeletedDate TEXT, IsDeleted INTEGER DEFAULT 0, GlobalTime TEXT, IsNewRecord INTEGER,
    Source TEXT, UpdatedSource TEXT
);

CREATE TABLE UserDeviceClassConfiguration (
    UserId INTEGER, DeviceClassName TEXT, DeviceClassId INTEGER, Sequence INTEGER,
    DeviceClassPrefix TEXT, ShowInPlatform INTEGER
);

CREATE TABLE UserDeviceLoginHistory (
    ID INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, LoginDateTime TEXT, Platform TEXT,
    UserAgent TEXT, IsTrusted INTEGER, TrustedDateTime TEXT, DeviceId TEXT, PhoneModel TEXT,
    Browser TEXT, UserAgreement_IP TEXT, UserAgreement_UserAgent TEXT,
    UserAgreement_FingerPrint TEXT, IsAddedManually INTEGER, IncludeInGraph INTEGER,
    IsUpdatedManually INTEGER, IsNewRecord INTEGER, CreatedDate TEXT, UpdatedDate TEXT,
    DeletedDate TEXT, IsDeleted INTEGER DEFAULT 0, Revision INTEGER, GlobalTime TEXT, Source TEXT,
    UpdatedSource TEXT
);

CREATE TABLE UserDevices (
    UserId INTEGER, Source TEXT, UpdatedSource TEXT
);

CREATE TABLE UserProfilePicture (
    UserProfilePictureId INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, ImageBlob BLOB,
    ImageData TEXT, CreatedDate TEXT, UpdatedDate TEXT, DeletedDate TEXT,
    IsDeleted INTEGER DEFAULT 0, GlobalTime TEXT, Source TEXT, UpdatedSource TEXT
);

CREATE TABLE UserSyncSettings (
    SyncSettingsId INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, IsAutoSync INTEGER,
    SyncTimeInterval INTEGER, Wireless INTEGER, MobileDataConnection INTEGER, Roaming INTEGER,
    IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE WaterDailyAverages (
    UserId INTEGER, Date TEXT, AvgConsumedWater REAL, IsManualRecord INTEGER,
    IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE WaterMeasurements (
    WaterMeasurementID INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, DeviceId INTEGER,
    MeasurementDate TEXT, MeasurementTime TEXT, GlassesConsumed INTEGER, TargetGlasses INTEGER,
    Comment TEXT, IncludeInGraph INTEGER DEFAULT 1, IsAddedManually INTEGER DEFAULT 0,
    IsUpdatedManually INTEGER DEFAULT 0, CreatedDate TEXT, UpdatedDate TEXT, DeletedDate TEXT,
    IsDeleted INTEGER DEFAULT 0, Revision INTEGER, GlobalTime TEXT, IsNewRecord INTEGER,
    Source TEXT, UpdatedSource TEXT
);

CREATE TABLE WaterMonthlyAverages (
    UserId INTEGER, Year INTEGER, Month INTEGER, AvgConsumedWater REAL, IsManualRecord INTEGER,
    IsDeleted INTEGER DEFAULT 0
);

CREATE TABLE WaterSettings (
    WaterSettingsID INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, TargetWater REAL,
    WaterUnit INTEGER, CreatedDate TEXT, UpdatedDate TEXT, DeletedDate TEXT,
    IsDeleted INTEGER DEFAULT 0, Revision INTEGER, GlobalTime TEXT, IsNewRecord INTEGER,
    Source TEXT, UpdatedSource TEXT
);

CREATE TABLE WeightSettings (
    WeightSettingsID INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, TargetWeightKg REAL,
    TargetWeightLb REAL, CreatedDate TEXT, UpdatedDate TEXT, DeletedDate TEXT,
    IsDeleted INTEGER DEFAULT 0, Revision INTEGER, GlobalTime TEXT, IsNewRecord INTEGER,
    Source TEXT, UpdatedSource TEXT
);

INSERT INTO ReleaseVersionMasterTable (ID, Application, VersionNr, OriginalVersion, SyncVersion) VALUES (1, 'Android', 19, '019', '1.1');
INSERT INTO DeviceClasses (DeviceClassId, DeviceClassPrefix, DeviceClassName, ShowInPlatform, Sequence) VALUES (1, 'BloodPressure', 'Blood Pressure', 1, 2);
INSERT INTO DeviceClasses (DeviceClassId, DeviceClassPrefix, DeviceClassName, ShowInPlatform, Sequence) VALUES (2, 'BloodGlucose', 'Blood Glucose', 0, 0);
INSERT INTO DeviceClasses (DeviceClassId, DeviceClassPrefix, DeviceClassName, ShowInPlatform, Sequence) VALUES (3, 'Scale', 'Scale', 1, 1);
INSERT INTO DeviceClasses (DeviceClassId, DeviceClassPrefix, DeviceClassName, ShowInPlatform, Sequence) VALUES (4, 'Activity', 'Activity', 1, 3);
INSERT INTO DeviceClasses (DeviceClassId, DeviceClassPrefix, DeviceClassName, ShowInPlatform, Sequence) VALUES (5, 'Sleep', 'Sleep', 1, 4);
INSERT INTO DeviceClasses (DeviceClassId, DeviceClassPrefix, DeviceClassName, ShowInPlatform, Sequence) VALUES (6, 'PulseOximeter', 'PulseOximeter', 1, 5);
INSERT INTO DeviceClasses (DeviceClassId, DeviceClassPrefix, DeviceClassName, ShowInPlatform, Sequence) VALUES (7, 'Temperature', 'Temperature', 1, 6);
INSERT INTO DeviceClasses (DeviceClassId, DeviceClassPrefix, DeviceClassName, ShowInPlatform, Sequence) VALUES (8, 'Water', 'Water', 1, 7);
INSERT INTO Devices (DeviceID, DeviceClassId, DeviceName, NoOfSupportedUsers, Sequence, CreatedDate, ShowDevice) VALUES (1, 4, 'SAS80', 1, 1, '2018-01-01 00:00:00', 1);
INSERT INTO Devices (DeviceID, DeviceClassId, DeviceName, NoOfSupportedUsers, Sequence, CreatedDate, ShowDevice) VALUES (2, 1, 'SBM68', 1, 2, '2018-01-01 00:00:00', 1);
INSERT INTO Devices (DeviceID, DeviceClassId, DeviceName, NoOfSupportedUsers, Sequence, CreatedDate, ShowDevice) VALUES (3, 6, 'SPO55', 1, 3, '2018-01-01 00:00:00', 1);
INSERT INTO Devices (DeviceID, DeviceClassId, DeviceName, NoOfSupportedUsers, Sequence, CreatedDate, ShowDevice) VALUES (4, 3, 'SBF75', 1, 4, '2018-01-01 00:00:00', 1);
INSERT INTO Devices (DeviceID, DeviceClassId, DeviceName, NoOfSupportedUsers, Sequence, CreatedDate, ShowDevice) VALUES (5, 7, 'SFT76', 1, 5, '2018-01-01 00:00:00', 1);
INSERT INTO Devices (DeviceID, DeviceClassId, DeviceName, NoOfSupportedUsers, Sequence, CreatedDate, ShowDevice) VALUES (23, 4, 'SAS75', 1, 13, '2018-01-01 00:00:00', 1);
INSERT INTO Devices (DeviceID, DeviceClassId, DeviceName, NoOfSupportedUsers, Sequence, CreatedDate, ShowDevice) VALUES (30, 4, 'AS81', 1, 14, '2018-01-01 00:00:00', 1);
INSERT INTO AppDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (1, 4, 'SAS80', 'SAS80', '2018-01-01T00:00:00+00:00', 0, '2018-01-01T00:00:00+00:00', 0, '', '');
INSERT INTO AppDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (2, 1, 'SBM68', 'SBM68', '2018-01-01T00:00:00+00:00', 0, '2018-01-01T00:00:00+00:00', 0, '', '');
INSERT INTO AppDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (3, 6, 'SPO55', 'SPO55', '2018-01-01T00:00:00+00:00', 0, '2018-01-01T00:00:00+00:00', 0, '', '');
INSERT INTO AppDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (4, 3, 'SBF75', 'SBF75', '2018-01-01T00:00:00+00:00', 0, '2018-01-01T00:00:00+00:00', 0, '', '');
INSERT INTO AppDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (5, 7, 'SFT76', 'SFT76', '2018-01-01T00:00:00+00:00', 0, '2018-01-01T00:00:00+00:00', 0, '', '');
INSERT INTO AppDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (23, 4, 'SAS75', 'SAS75', '2018-01-01T00:00:00+00:00', 0, '2018-01-01T00:00:00+00:00', 0, '', '');
INSERT INTO AppDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (30, 4, 'AS81', 'AS81', '2018-01-01T00:00:00+00:00', 0, '2018-01-01T00:00:00+00:00', 0, '', '');
INSERT INTO LookUpMaster (LookupMasterId, Name, IsDeleted) VALUES (4, 'DateFormat', 0);
INSERT INTO LookUpMaster (LookupMasterId, Name, IsDeleted) VALUES (5, 'TimeFormat', 0);
INSERT INTO LookUpMaster (LookupMasterId, Name, IsDeleted) VALUES (6, 'Unit', 0);
INSERT INTO LookUpMaster (LookupMasterId, Name, IsDeleted) VALUES (9, 'Language', 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (1, 9, 'en-US', 'en-US', 'English', 1, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (2, 9, 'en-US', 'de-DE', 'Deutsch', 2, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (3, 9, 'en-US', 'fr-FR', 'Français', 3, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (4, 9, 'en-US', 'es-ES', 'Español', 4, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (5, 9, 'en-US', 'it-IT', 'Italiano', 5, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (6, 9, 'en-US', 'nl-NL', 'Nederlands', 6, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (7, 9, 'en-US', 'sv-SE', 'Svenska', 7, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (8, 4, 'en-US', 'dd.MM.yyyy', 'DD.MM.YYYY', 1, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (9, 4, 'en-US', 'MM/dd/yyyy', 'MM/DD/YYYY', 2, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (10, 4, 'en-US', 'dd/MM/yyyy', 'DD/MM/YYYY', 3, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (11, 4, 'en-US', 'dd-MM-yyyy', 'DD-MM-YYYY', 4, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (12, 4, 'en-US', 'yyyy-MM-dd', 'YYYY-MM-DD', 5, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (13, 5, 'en-US', '24-hours', '24 hours', 1, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (14, 5, 'en-US', '12-hours', '12 hours', 2, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (15, 6, 'en-US', 'Metric', 'Metric (kg, cm)', 1, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (16, 6, 'en-US', 'Imperial', 'Imperial (lb, ft)', 2, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (17, 9, 'de-DE', 'en-US', 'English', 1, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (18, 9, 'de-DE', 'de-DE', 'Deutsch', 2, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (19, 9, 'de-DE', 'fr-FR', 'Français', 3, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (20, 9, 'de-DE', 'es-ES', 'Español', 4, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (21, 9, 'de-DE', 'it-IT', 'Italiano', 5, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (22, 9, 'de-DE', 'nl-NL', 'Nederlands', 6, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (23, 9, 'de-DE', 'sv-SE', 'Svenska', 7, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (24, 4, 'de-DE', 'dd.MM.yyyy', 'DD.MM.YYYY', 1, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (25, 4, 'de-DE', 'MM/dd/yyyy', 'MM/DD/YYYY', 2, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (26, 4, 'de-DE', 'dd/MM/yyyy', 'DD/MM/YYYY', 3, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (27, 4, 'de-DE', 'dd-MM-yyyy', 'DD-MM-YYYY', 4, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (28, 4, 'de-DE', 'yyyy-MM-dd', 'YYYY-MM-DD', 5, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (29, 5, 'de-DE', '24-hours', '24 Stunden', 1, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (30, 5, 'de-DE', '12-hours', '12 Stunden', 2, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (31, 6, 'de-DE', 'Metric', 'Metrisch (kg, cm)', 1, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Culture, Value, DisplayText, Sequence, IsDefault, IsDeleted) VALUES (32, 6, 'de-DE', 'Imperial', 'Imperial (lb, ft)', 2, 0, 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (1, 'RateAppConfig', 'ReminderDay', '7', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (2, 'RateAppConfig', 'UseCount', '3', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (3, 'RateAppConfig', 'AndroidRateAppLink', 'market://details?id=com.gardedex.connect.HealthForYou', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (4, 'FAQ', 'en-US', 'https://faq.example/web/us/service/faq/faq.php', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (5, 'FAQ', 'de-DE', 'https://faq.example/web/de/service/faq/faq.php', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (6, 'MMddyyyy', 'en-US', 'en-US', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (7, 'ddMMyyyy', 'en-US', 'en-GB', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (8, 'yyyyMMdd', 'en-US', 'en-CA', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (9, 'ddMMyyyy', 'de-DE', 'de-DE', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (10, 'MMddyyyy', 'de-DE', 'en-US', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (11, 'yyyyMMdd', 'de-DE', 'en-CA', 0);
INSERT INTO LegalInformation (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (1, '<p>Terms of use: placeholder text.</p>', 'en-US', 'TermsOfUse', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO LegalInformation (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (2, '<p>Privacy policy: placeholder text.</p>', 'en-US', 'PrivacyPolicy', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO LegalInformation (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (3, '<p>Disclaimer: placeholder text.</p>', 'en-US', 'Disclaimer', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO LegalInformation (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (4, '<p>Imprint: placeholder text.</p>', 'en-US', 'Imprint', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO LegalInformation (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (5, '<p>Terms of sale: placeholder text.</p>', 'en-US', 'TermsOfSale', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO LegalInformation (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (6, '<p>Data privacy: placeholder text.</p>', 'en-US', 'GDPR', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO LegalInformation (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (7, '<p>Data privacy consent: placeholder text.</p>', 'en-US', 'GDPRConsent', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO LegalInformation (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (8, '<p>Nutzungsbedingungen: Platzhaltertext.</p>', 'de-DE', 'TermsOfUse', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO LegalInformation (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (9, '<p>Datenschutzerklärung: Platzhaltertext.</p>', 'de-DE', 'PrivacyPolicy', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO LegalInformation (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (10, '<p>Haftungsausschluss: Platzhaltertext.</p>', 'de-DE', 'Disclaimer', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO LegalInformation (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (11, '<p>Impressum: Platzhaltertext.</p>', 'de-DE', 'Imprint', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO LegalInformation (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (12, '<p>Verkaufsbedingungen: Platzhaltertext.</p>', 'de-DE', 'TermsOfSale', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO LegalInformation (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (13, '<p>Datenschutz: Platzhaltertext.</p>', 'de-DE', 'GDPR', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO LegalInformation (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (14, '<p>Einwilligung Datenschutz: Platzhaltertext.</p>', 'de-DE', 'GDPRConsent', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO DeviceClassInfo (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (1, '<p>Blood pressure monitor: placeholder information.</p>', 'en-US', 'BloodPressure', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO DeviceClassInfo (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (2, '<p>Scale: placeholder information.</p>', 'en-US', 'Scale', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO DeviceClassInfo (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (3, '<p>Pulse oximeter: placeholder information.</p>', 'en-US', 'PulseOximeter', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO DeviceClassInfo (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (4, '<p>Thermometer: placeholder information.</p>', 'en-US', 'Temperature', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO DeviceClassInfo (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (5, '<p>Activity sensor: placeholder information.</p>', 'en-US', 'ActivitySensor', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO DeviceClassInfo (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (6, '<p>Sleep sensor: placeholder information.</p>', 'en-US', 'Sleep', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO DeviceClassInfo (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (7, '<p>Water intake: placeholder information.</p>', 'en-US', 'Water', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO DeviceClassInfo (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (8, '<p>Blutdruckmessgerät: Platzhalterinformation.</p>', 'de-DE', 'BloodPressure', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO DeviceClassInfo (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (9, '<p>Waage: Platzhalterinformation.</p>', 'de-DE', 'Scale', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO DeviceClassInfo (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (10, '<p>Pulsoximeter: Platzhalterinformation.</p>', 'de-DE', 'PulseOximeter', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO DeviceClassInfo (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (11, '<p>Thermometer: Platzhalterinformation.</p>', 'de-DE', 'Temperature', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO DeviceClassInfo (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (12, '<p>Aktivitätssensor: Platzhalterinformation.</p>', 'de-DE', 'ActivitySensor', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO DeviceClassInfo (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (13, '<p>Schlafsensor: Platzhalterinformation.</p>', 'de-DE', 'Sleep', '2020-01-01T00:00:00.000', 0, 0);
INSERT INTO DeviceClassInfo (Id, Info, Culture, Type, CreatedDate, IsDeleted, Revision) VALUES (14, '<p>Wasseraufnahme: Platzhalterinformation.</p>', 'de-DE', 'Water', '2020-01-01T00:00:00.000', 0, 0);
